import java.awt.Color;

import javax.swing.JComboBox;

// --------------------------------------------------------------------
// settings the power bars read: theme colours, full scale, segment style
// --------------------------------------------------------------------

public class Main {
    // Dark theme to match the bars' own colours; colorBG and colorTXTb are read again at each paint.
    public static Color colorBG = new Color(30, 30, 35);
    public static Color colorFG = new Color(230, 230, 230);
    public static Color colorTXTb = new Color(200, 200, 200);

    /**
     * Full-scale range; the selected index picks the bars' pwr entry, so the order is the same.
     */
    public static JComboBox<String> P_set = new JComboBox<>(new String[] {
            "50", "100", "500", "1000", "1500", "2000", "3000", "5000", "10000", "15000"});

    /**
     * Segment style; the selected index is the bars' style number.
     */
    public static JComboBox<String> pwrLineStyle = new JComboBox<>(new String[] {
            "solid", "gap every 5 %", "gap every 4 %", "gap every 2 %", "solid"});
}
