/*
 * Edits one header or trailer scan definition: a length spinner and TDI, TDO, mask and smask hex
 * fields. It keeps two ScanData values: the base, which is inherited, and the shown, which is
 * explicit. While the spinner's length equals the base length, each field's fallback is the
 * matching base vector; otherwise fallbacks are cleared. buildParams collects the length and every
 * field that is not in placeholder state, and isDefault reports whether nothing differs from the
 * base.
 */
package com.pelvivan.kickelhahn.core.ui.svf;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.pelvivan.kickelhahn.core.formats.svf.BitVector;
import com.pelvivan.kickelhahn.core.formats.svf.ScanData;

final class HeaderTrailerPanel extends JPanel implements ChangeListener {

    private BitVectorField drHeaderTdiField;
    private BitVectorField drHeaderTdoField;
    private BitVectorField drHeaderMaskField;
    private BitVectorField drHeaderSMaskField;

    private JSpinner lengthSpinner;

    private ScanData shownParams;
    private ScanData basParams;

    private Dimension maxSize;

    public HeaderTrailerPanel() {
        super();

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        // The 5x2 grid pairs each label with its control, in the order added below.
        setLayout(new GridLayout(5, 2));

        // Length runs from 0 to 512 bits and starts at 0. Every change goes through stateChanged.
        lengthSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 512, 1));
        lengthSpinner.addChangeListener(this);

        drHeaderTdiField = new BitVectorField();
        drHeaderTdoField = new BitVectorField();
        drHeaderMaskField = new BitVectorField();
        drHeaderSMaskField = new BitVectorField();

        add(new JLabel("Length"));
        add(lengthSpinner);

        add(new JLabel("TDI:"));
        add(drHeaderTdiField);

        add(new JLabel("TDO:"));
        add(drHeaderTdoField);

        add(new JLabel("Mask:"));
        add(drHeaderMaskField);

        add(new JLabel("SMask:"));
        add(drHeaderSMaskField);
    }

    /**
     * The four fields are resized to the new bit width before the fallbacks are recomputed. For
     * example, with a base length of 8, moving the spinner to 9 clears all four fallbacks, and
     * moving it back to 8 restores them.
     */
    public final void stateChanged(ChangeEvent e) {
        int length = ((Integer )lengthSpinner.getValue()).intValue();
        drHeaderTdiField.setBitWidth(length);
        drHeaderTdoField.setBitWidth(length);
        drHeaderMaskField.setBitWidth(length);
        drHeaderSMaskField.setBitWidth(length);
        refreshCells();
    }

    /**
     * The dialog sets the base first and then this, so the fields end up showing explicit values
     * over the base fallbacks.
     */
    public final void setShownParams(ScanData params) {
        this.shownParams = params;
        refreshFields();
    }

    public final void setBaseParams(ScanData params) {
        this.basParams = params;
        refreshFields();
    }

    /**
     * Without a base there is nothing to inherit, so the result is false. Otherwise the length
     * must equal the base length and all four fields must still be placeholders.
     */
    public final boolean isDefault() {
        if (basParams == null) return false;
        if (basParams.getLength() != getLength()) return false;
        if (drHeaderTdiField.isPlaceholder() &&
                drHeaderTdoField.isPlaceholder() &&
                drHeaderMaskField.isPlaceholder() &&
                drHeaderSMaskField.isPlaceholder()) {

            return true;
        }
        return false;
    }

    /**
     * The length is always set, even when it is 0. Fields in placeholder state are left unset on
     * the new ScanData.
     */
    public final ScanData buildParams() {
        ScanData params = new ScanData();

        params.setLength(getLength());

        if (!drHeaderTdiField.isPlaceholder())
            params.setTdi(drHeaderTdiField.getValue());

        if (!drHeaderTdoField.isPlaceholder())
            params.setTdo(drHeaderTdoField.getValue());

        if (!drHeaderMaskField.isPlaceholder())
            params.setMask(drHeaderMaskField.getValue());

        if (!drHeaderSMaskField.isPlaceholder())
            params.setSmask(drHeaderSMaskField.getValue());

        return params;
    }

    private int getLength() {
        return ((Number )lengthSpinner.getValue()).intValue();
    }

    @Override
    public final Dimension getMaximumSize() {
        // The size is computed once and cached. Its height is the sum of the minimum heights of
        // the four fields and the spinner, and later size changes are not picked up.
        if (maxSize == null) {
            maxSize = new Dimension();

            maxSize.width = super.getMaximumSize().width;

            maxSize.height += drHeaderTdiField.getMinimumSize().height;
            maxSize.height += drHeaderTdoField.getMinimumSize().height;
            maxSize.height += drHeaderMaskField.getMinimumSize().height;
            maxSize.height += drHeaderSMaskField.getMinimumSize().height;
            maxSize.height += lengthSpinner.getMinimumSize().height;
        }
        return maxSize;
    }

    private void refreshFields() {
        // The length comes from the shown data, then the base, then a fresh ScanData when both are
        // null.
        ScanData base = (basParams != null ? basParams : new ScanData());
        ScanData params = (shownParams == null ? base : shownParams);

        // setValue fires stateChanged only if the value actually changes, so refreshCells is also
        // called directly to rebuild the fallbacks when the length stays the same.
        lengthSpinner.setValue(new Integer(params.getLength()));
        refreshCells();

        // Only non-null shown vectors are written, as hex text. A null vector leaves its field's
        // current text alone.
        if (shownParams != null) {
            BitVector vector = null;

            vector = shownParams.getTdi();
            if (vector != null)
                drHeaderTdiField.setText(vector.toHex());

            vector = shownParams.getTdo();
            if (vector != null)
                drHeaderTdoField.setText(vector.toHex());

            vector = shownParams.getMask();
            if (vector != null)
                drHeaderMaskField.setText(vector.toHex());

            vector = shownParams.getSmask();
            if (vector != null)
                drHeaderSMaskField.setText(vector.toHex());
        }
    }

    private void refreshCells() {
        // A null base or a length different from the base's makes every fallback null, so no field
        // can inherit a vector of the wrong width.
        if (basParams == null || (((Integer )lengthSpinner.getValue()).intValue() != basParams.getLength())) {
            drHeaderTdiField.setFallback(null);
            drHeaderTdoField.setFallback(null);
            drHeaderMaskField.setFallback(null);
            drHeaderSMaskField.setFallback(null);
        } else {
            drHeaderTdiField.setFallback(basParams.getTdi());
            drHeaderTdoField.setFallback(basParams.getTdo());
            drHeaderMaskField.setFallback(basParams.getMask());
            drHeaderSMaskField.setFallback(basParams.getSmask());
        }
    }

}
