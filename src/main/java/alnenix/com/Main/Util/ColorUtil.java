/*
 * Packs 8-bit red, green and blue into one long and unpacks them again.
 */
package alnenix.com.Main.Util;

/**
 * The colour value of a ZigBee colour light (zigbee_switch_color): red, green and blue packed as
 * 0xRRGGBB.
 */
public class ColorUtil {

    public static long rgbToZigbeeColor(int r, int g, int b) {
        // Each channel is masked to 8 bits, so 256 becomes 0. For example, r=255, g=128, b=0 gives
        // 0xFF8000 (16744448).
        return ((long) (r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    /**
     * Returns {red, green, blue}; bits above the low 24 are ignored.
     */
    public static int[] toRgb(long color) {
        return new int[]{(int) (color >> 16) & 0xff, (int) (color >> 8) & 0xff, (int) color & 0xff};
    }
}
