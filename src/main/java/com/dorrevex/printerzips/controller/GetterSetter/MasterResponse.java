package com.dorrevex.printerzips.controller.GetterSetter;

/**
 * Base type of the server responses that ParseManager.prepareWebServiceResponseObject returns;
 * declares no fields of its own.
 */
public class MasterResponse {
}
