/*
 * Plain mutable holder for one operation's id, code, status and string parameter, read and
 * replaced one field at a time through getters and setters.
 */
package com.dorrevex.printerzips.controller.printer;

public class Operation {
    private int OperationId;
    private int OperationCode;
    private int OperationStatus;
    private String OperationParameter;

    /**
     * Stores the four values as given, with no checks, so the parameter may be null and any int is
     * accepted for id, code and status.
     */
    public Operation(int operationId, int operationCode, int operationStatus, String operationParameter) {
        this.OperationId = operationId;
        this.OperationCode = operationCode;
        this.OperationStatus = operationStatus;
        this.OperationParameter = operationParameter;
    }

    public int getOperationCode() {
        return this.OperationCode;
    }

    public void setOperationCode(final int operationCode) {
        this.OperationCode = operationCode;
    }

    public int getOperationStatus() {
        return this.OperationStatus;
    }

    public void setOperationStatus(final int operationStatus) {
        this.OperationStatus = operationStatus;
    }

    public String getOperationParameter() {
        return this.OperationParameter;
    }

    public void setOperationParameter(final String operationParameter) {
        this.OperationParameter = operationParameter;
    }

    public int getOperationId() {
        return this.OperationId;
    }

    public void setOperationId(final int operationId) {
        this.OperationId = operationId;
    }
}
