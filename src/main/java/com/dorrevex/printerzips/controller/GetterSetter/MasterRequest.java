/*
 * Empty request type that ParseManager turns into a JSON request object.
 */
package com.dorrevex.printerzips.controller.GetterSetter;

public class MasterRequest {
}
