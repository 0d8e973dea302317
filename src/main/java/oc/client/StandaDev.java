package oc.client;

/**
 * A Standa device of the OptiCam (cart or wheel). Only its type is used, for OCCtrlsGUI.standaDev.
 */
public class StandaDev {

}
