/*
 * A small utility window for entering one value: two labels show names set from outside, a text
 * field takes the value, and SET hands the work to a static method of one device window, picked by
 * deviceCode at click time. The frame, text field and labels are public static, so callers reach
 * them without an instance, and each new form replaces the frame that the static field points to.
 * Closing and DISCARD only hide the frame, so it can be shown again with its contents kept.
 */
package gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import asc.client.ASCGUI;

import m12.client.MirrorGui;

import oc.client.OCCtrlsGUI;

import pmc.client.PMCGUI;

import sqm.client.SQMGUI;

import tcu.client.TCUGui;

import ws.client.WSGUI;

public class DataInputForm {

	public static JFrame frmDatainputform;
	public static JTextField enterDataValueField;
	/**
	 * Created once when the class loads and reused by every form; each initialize adds the same
	 * label to the new frame, which in Swing takes it away from any earlier frame.
	 */
	public static JLabel acsNameLabel = new JLabel("acsNameLabel");
	public static JLabel opcuaNameLabel = new JLabel("opcuaNameLabel");
	/**
	 * Selects the handler SET calls: "PMC", "OC" (M1/M2), "OPTICAM", "WS", "SQM", "ASC" or "TCU";
	 * any other code makes SET do nothing. It is shared like the frame, and each window sets it
	 * where it fills the form, so SET goes to the window that opened the form.
	 */
	private static String deviceCode= "PMC";

	/**
	 * Though an instance method, it returns the shared static code, the same for every form.
	 */
	public String getDeviceCode() {
		return deviceCode;
	}

	public static void setDeviceCode(String deviceCode) {
		DataInputForm.deviceCode = deviceCode;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {

					new DataInputForm("PMC");
					frmDatainputform.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public DataInputForm(String deviceCode) {
		// SET reads deviceCode when clicked, not here, so a later setDeviceCode call redirects a
		// form that is already built.
		setDeviceCode(deviceCode);
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frmDatainputform = new JFrame();
		frmDatainputform.addWindowListener(new WindowAdapter() {
			// Runs because the close operation below is DO_NOTHING_ON_CLOSE; it hides the frame
			// rather than disposing it, and overwrites the top label's text.
			public void windowClosing(WindowEvent e) {
				acsNameLabel.setText("Ciao....");
				frmDatainputform.setVisible(false);
			}
		});
		frmDatainputform.setTitle("ErrorForm");
		frmDatainputform.setResizable(false);
		frmDatainputform.setType(Window.Type.UTILITY);
		frmDatainputform.getContentPane().setBackground(new Color(255, 228, 181));
		frmDatainputform.setBounds(100, 100, 333, 164);
		frmDatainputform.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With no layout manager each component keeps the pixel bounds given to it; the
		// 311-pixel-wide rows at x = 6 fit inside the 333-pixel frame.
		frmDatainputform.getContentPane().setLayout(null);

		acsNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		acsNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		acsNameLabel.setBounds(6, 6, 311, 25);
		acsNameLabel.setForeground(Color.BLUE);
		frmDatainputform.getContentPane().add(acsNameLabel);
		
		enterDataValueField = new JTextField();
		enterDataValueField.setHorizontalAlignment(SwingConstants.CENTER);
		enterDataValueField.setFont(new Font("Tahoma", Font.BOLD, 12));
		enterDataValueField.setBackground(new Color(255, 255, 230));
		enterDataValueField.setBounds(6, 60, 311, 24);
		frmDatainputform.getContentPane().add(enterDataValueField);
		enterDataValueField.setColumns(10);
		
		JButton setButton = new JButton("SET");
		setButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Comparing with the literal on the left keeps a null code from throwing; null
				// simply matches no branch.
				if("PMC".equals(deviceCode))
					PMCGUI.setValueToOpcuaServer();
				else if ("OC".equals(deviceCode))
					MirrorGui.m12SetValueToOpcuaServer();
				else if ("WS".equals(deviceCode))
					WSGUI.wsSetValueToOpcuaServer();
				else if ("OPTICAM".equals(deviceCode))
					OCCtrlsGUI.ocSetValueToOpcuaServer();
				else if ("SQM".equals(deviceCode))
					SQMGUI.sqmSetValueToOpcuaServer();
				else if ("ASC".equals(deviceCode))
					ASCGUI.wsSetValueToOpcuaServer();
				else if ("TCU".equals(deviceCode))
					TCUGui.tcuSetValueToOpcuaServer();
			}
		});
		setButton.setForeground(Color.BLUE);
		setButton.setFont(new Font("Tahoma", Font.BOLD, 12));
		acsNameLabel.setLabelFor(setButton);
		setButton.setBackground(new Color(50, 205, 50));
		setButton.setBounds(234, 88, 83, 28);
		frmDatainputform.getContentPane().add(setButton);

		JButton discardButton = new JButton("DISCARD");
		discardButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only hides the frame; the text in the field stays for the next time it is shown.
				frmDatainputform.setVisible(false);
			}
		});
		discardButton.setForeground(new Color(0, 0, 0));
		discardButton.setFont(new Font("Tahoma", Font.BOLD, 10));
		discardButton.setBackground(new Color(255, 204, 153));
		discardButton.setBounds(6, 89, 83, 28);
		frmDatainputform.getContentPane().add(discardButton);
		
		opcuaNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		opcuaNameLabel.setForeground(Color.BLACK);
		opcuaNameLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
		opcuaNameLabel.setBounds(6, 35, 311, 25);
		frmDatainputform.getContentPane().add(opcuaNameLabel);
	}
}
