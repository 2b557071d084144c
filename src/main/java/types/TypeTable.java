package types;

import model.Label;

import tuple.Pair;

/**
 * Maps type codes (lowerCamel names of the Android TYPE_ constants) to Android type numbers and
 * back. "custom", and any code not in the table, becomes the custom type carrying its label.
 */
public abstract class TypeTable {
    private final String[] codes;
    private final int[] types;
    private final int customType;

    protected TypeTable(String[] codes, int[] types, int customType) {
        this.codes = codes;
        this.types = types;
        this.customType = customType;
    }

    /** Pair(Integer android type, String custom label, "" when none). */
    public Pair resolve(String code, String label) {
        // The match is exact and case-sensitive. The first hit wins and any given label is
        // dropped: ("mobile", "x") gives (TYPE_MOBILE, "").
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return new Pair(types[i], "");
            }
        }
        String customLabel = label != null ? label : "";
        // An unknown code keeps itself as the label when no label was given.
        if (customLabel.isEmpty() && code != null && !code.equals("custom")) {
            customLabel = code;
        }
        // ("gym", null) gives (custom, "gym"), while ("custom", null) gives (custom, "").
        return new Pair(customType, customLabel);
    }

    public Label toLabel(int androidType, String customLabel) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == androidType) {
                return new Label(codes[i], "");
            }
        }
        // Numbers not in the table, customType among them, come back as "custom" carrying the
        // stored label.
        return new Label("custom", customLabel != null ? customLabel : "");
    }
}
