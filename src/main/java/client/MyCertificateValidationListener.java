package client;

import com.prosysopc.ua.CertificateValidationListener;

/**
 * Accepts the server's certificate.
 */
public class MyCertificateValidationListener implements CertificateValidationListener {

}
