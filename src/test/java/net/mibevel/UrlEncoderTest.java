/*
 * Pins UrlEncoder.encode outputs: space as %20, letters, digits and -._~ kept, other signs and
 * UTF-8 bytes as %XX, null as empty.
 */
package net.mibevel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlEncoderTest {
    @Test
    public void encode() {
        assertEquals("a%20b%2Bc%2F%E4%B8%AD", UrlEncoder.encode("a b+c/\u4e2d"));
        assertEquals("Az09-._~%2A%3D%26", UrlEncoder.encode("Az09-._~*=&"));
        assertEquals("", UrlEncoder.encode(null));
    }
}
