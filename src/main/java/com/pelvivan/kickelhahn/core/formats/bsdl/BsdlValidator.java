/*
 * Checks that a BSDL model and an AGM model describe the same number of inputs and outputs. Along
 * the way it writes into each boundary cell the matching AGM port index, found by signal name with
 * an IN_ or OUT_ prefix.
 */
package com.pelvivan.kickelhahn.core.formats.bsdl;

import com.pelvivan.kickelhahn.core.formats.ssbdd.AgmFile;

public final class BsdlValidator
{
    public static void validatePinCounts(BsdlModel model, AgmFile agmModel) throws BsdlChipException
    {
        // If either model is missing, the check is skipped without error.
        if (model == null | agmModel == null)
        {
            return;
        }

        int countPinsIn = 0;
        int countPinsOut = 0;
        try
        {
            // Only the first cell of each row decides its kind. Cells whose types are not tested
            // below are neither counted nor indexed. Example: rows INPUT, OUTPUT3 and BIDIR count
            // 2 inputs and 2 outputs.
            for (int cellIndex = 0; cellIndex < model.getBoundaryLength(); cellIndex++)
            {
                BoundaryCell cellA = model.getCells()[cellIndex][0];
                BoundaryCell cellB = model.getCells()[cellIndex][1];

                // input pin
                if (cellA.cellType.equals("INPUT") && (cellB == null))
                {
                    countPinsIn++;
                    cellA.portIndex = agmModel.getInputIndex("IN_" + cellA.signalName);
                }

                // clock and observe only pins
                if (cellA.cellType.equals("CLOCK") | cellA.cellType.equals("OBSERVE_ONLY"))
                {
                    countPinsIn++;
                    cellA.portIndex = agmModel.getInputIndex("IN_" + cellA.signalName);
                }

                // output pin
                if (cellA.cellType.equals("OUTPUT2") || cellA.cellType.equals("OUTPUT3"))
                {
                    countPinsOut++;
                    cellA.portIndex = agmModel.getOutputIndex("OUT_" + cellA.signalName);
                }

                // control pin
                if (cellA.cellType.equals("CONTROL") || cellA.cellType.equals("CONTROLR"))
                {
                    countPinsIn++;
                    // Control cells count as inputs but are looked up under the OUT_ prefix.
                    cellA.portIndex = agmModel.getInputIndex("OUT_" + cellA.signalName);
                }

                // bidir pin
                if (cellA.cellType.equals("BIDIR"))
                {
                    // A BIDIR cell counts on both sides, storing the output index in portIndex and
                    // the input index in inputIndex.
                    countPinsOut++;
                    cellA.portIndex = agmModel.getOutputIndex("OUT_" + cellA.signalName);
                    countPinsIn++;
                    cellA.inputIndex = agmModel.getInputIndex("IN_" + cellA.signalName);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including lookups and null cells, becomes BsdlChipException carrying only
            // the message.
            throw new BsdlChipException(ex.getMessage());
        }

        // Counts are compared only after every row is processed, so the indexes are already
        // written into the cells when a mismatch is thrown.
        if (countPinsIn != agmModel.getInputCount())
        {
            throw new BsdlChipException("The number of inputs in BSDL(" + countPinsIn + ") and BDD("
                    + agmModel.getInputCount() + ") should be the same");
        }

        if (countPinsOut != agmModel.getOutputCount())
        {
            throw new BsdlChipException("The number of outputs in BSDL(" + countPinsOut + ") and BDD("
                    + agmModel.getOutputCount() + ") should be the same");
        }
    }
}
