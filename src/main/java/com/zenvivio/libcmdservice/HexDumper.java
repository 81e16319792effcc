package com.zenvivio.libcmdservice;

/**
 * Formats bytes as uppercase hex pairs, wrapped to fit 80 columns.
 */
public class HexDumper {
	
    /**
     * data must not be null.
     */
    public static String dump(String tag, byte[] data) { 
        return dumpRange(tag, data, 0, data.length);
    }
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static String dumpRange(String tag, byte[] data, int offset, int len) {

        StringBuffer buf = new StringBuffer();
        buf.append(len + "b");
        if(tag != null){
        	buf.append(" (" + tag + ")");	
        }
        buf.append(':');

        // width of the header, advanced to the next tab stop
        int offsetLen = buf.toString().length() + 8;
        // "16b (REQTask):" is 14 chars; 14+8=22, masked down to 16.
        offsetLen = offsetLen & ~7; // round up to tab boundary

        // print data hex dump
        buf.append('\t');

        // Each byte takes three characters, so a 16-column header leaves (80-16)/3 = 21 bytes per
        // line.
        final int dataWidth = (80 - offsetLen) / 3;

        for (int i=0; i < len; i++) {
            if (i != 0 && i%dataWidth == 0)
            {
                buf.append('\n');

                // section tabs allign with those of first line
                for (int j=0; j < offsetLen/8; j++) buf.append('\t');
            }

            int val = 0xFF & data[i + offset];
            buf.append(HEX_DIGITS[val >> 4]);
            buf.append(HEX_DIGITS[val & 0x0F]);
            buf.append(' ');
        }

        buf.append('\n');
        return buf.toString();
    }   
}
