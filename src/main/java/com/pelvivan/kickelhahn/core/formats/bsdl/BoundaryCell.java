/*
 * Holds one boundary-scan register cell as a mutable record: its pin and signal names, cell type,
 * function character, cell number, safe value and disable value. The port and input indexes start
 * at -1 and are filled in later, for example by BsdlValidator.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

public final class BoundaryCell
{
    public int portIndex;

    public int inputIndex;

    public String pinName;

    public String signalName;

    public String cellType;

    public char function;

    public char safeValue;

    public String disableValue;

    public int cellNumber;

    /**
     * Leaves cellNumber at 0, safeValue at the zero char and disableValue at Z.
     */
    public BoundaryCell(String port_, String signal_, String type_, char function_)
    {
        portIndex = -1;
        inputIndex = -1;

        pinName = "";
        signalName = "";
        cellType = "";
        disableValue = "Z";
        pinName = port_;
        signalName = signal_;
        cellType = type_;
        function = function_;
    }

    public BoundaryCell(String port_, String signal_, String type_, char function_, int cellNumber_, char safeValue_,
            String disableValue_)
    {
        portIndex = -1;
        inputIndex = -1;

        pinName = "";
        signalName = "";
        cellType = "";
        disableValue = "Z";
        pinName = port_;
        signalName = signal_;
        cellType = type_;
        function = function_;
        cellNumber = cellNumber_;
        safeValue = safeValue_;
        disableValue = disableValue_;
    }

}
