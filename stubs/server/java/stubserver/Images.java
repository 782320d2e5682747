/*
 * Part of the stand-in for the shop's backend (see ShopServer): the pictures its answers link to,
 * drawn on request as PNG: a plain picture per name for products, categories, news and venues,
 * and the EAN-8 barcode of a loyalty payment code.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Images {

    private static final String[] L_CODES = {"0001101", "0011001", "0010011", "0111101", "0100011",
            "0110001", "0101111", "0111011", "0110111", "0001011"};

    private Images() {
    }

    /**
     * /images/&lt;name&gt;.png: a 96×96 picture, a light disc on a background whose colour comes
     * from the name.
     */
    static ShopServer.Response picture(String file) {
        if (!file.endsWith(".png") || file.length() <= 4) {
            return ShopServer.Response.error(404, "no such image: " + file);
        }
        int hash = file.hashCode();
        int background = 0x404040 | (hash & 0xBFBFBF);
        int size = 96;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int dx = x - size / 2;
                int dy = y - size / 2;
                pixels[y * size + x] = dx * dx + dy * dy < (size / 3) * (size / 3) ? 0xF5EEE6 : background;
            }
        }
        return png(size, size, pixels);
    }

    /**
     * /barcode/&lt;7 digits&gt;.png: the EAN-8 barcode of the code (its check digit added).
     */
    static ShopServer.Response barcode(String file) {
        String digits = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        if (!digits.matches("\\d{7}")) {
            return ShopServer.Response.error(404, "a barcode needs 7 digits: " + file);
        }
        String code = digits + checkDigit(digits);
        StringBuilder modules = new StringBuilder("101");
        for (int i = 0; i < 8; i++) {
            String left = L_CODES[code.charAt(i) - '0'];
            if (i < 4) {
                modules.append(left);
            } else {
                for (char c : left.toCharArray()) {
                    modules.append(c == '0' ? '1' : '0');
                }
            }
            if (i == 3) {
                modules.append("01010");
            }
        }
        modules.append("101");
        int scale = 3;
        int quiet = 7;
        int width = (modules.length() + 2 * quiet) * scale;
        int height = 80;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int module = x / scale - quiet;
                boolean bar = module >= 0 && module < modules.length() && modules.charAt(module) == '1';
                pixels[y * width + x] = bar ? 0x000000 : 0xFFFFFF;
            }
        }
        return png(width, height, pixels);
    }

    static int checkDigit(String sevenDigits) {
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            int digit = sevenDigits.charAt(i) - '0';
            sum += i % 2 == 0 ? 3 * digit : digit;
        }
        return (10 - sum % 10) % 10;
    }

    /**
     * An RGB PNG of the pixels (0xRRGGBB, row by row).
     */
    private static ShopServer.Response png(int width, int height, int[] pixels) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    int rgb = pixels[y * width + x];
                    raw.write(rgb >> 16 & 0xFF);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                compressed.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(width);
            headerData.writeInt(height);
            headerData.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", compressed.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return ShopServer.Response.binary("image/png", out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        stream.write(typeBytes);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }
}
