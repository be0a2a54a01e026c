/*
 * Converts Serializable objects to letter-only strings and back: serialize runs Java serialization
 * and then packBytes, and deserialize runs unpackBytes and then ObjectInputStream. Errors print a
 * stack trace and yield null. A null object gives "", and a null or empty string gives null.
 */
package com.norletec.application.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationCodec {

    // each byte is encoded as two chars 'a'..'p', high nibble first
    public static byte[] unpackBytes(String val	) {
        int		i, len;

        len = val.length();
        byte[] b = new byte[len / 2];

        for ( i = 0; i < val.length(); i+=2 )
        {
            // Casting the shift to byte keeps the low 8 bits, so a high nibble of 8 or more gives
            // a negative byte that still sums to the right bit pattern; an odd-length string makes
            // charAt(i+1) throw.
            b[i/2] = (byte) ((val.charAt( i ) - 'a') << 4);
            b[i/2] += (val.charAt( i+1 ) - 'a');
        }

        return( b );
    }

    public static Object deserialize(String packed) {
        if (packed == null || packed.length() == 0)
            return null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(unpackBytes(packed));
            ObjectInputStream ois = new ObjectInputStream(bais);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String packBytes( byte[] sdata )
    {
        StringBuffer	sbuf;
        int				ch, i, len;

        len = sdata.length;

        sbuf = new StringBuffer();
        for ( i = 0; i < len; i++ )
        {
            // The mask undoes sign extension: byte 0x9C packs as 'j' then 'm'.
            ch = ((sdata[i] >> 4) & 0x0f) + 'a';
            sbuf.append( (char) ch );

            ch = (sdata[i] & 0x0f) + 'a';
            sbuf.append( (char) ch );
        }

        return( sbuf.toString() );
    }

    public static String serialize(Serializable obj)  {
        if(obj == null)
            return "";
        String packed = null;
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            ObjectOutputStream os = null;
            os = new ObjectOutputStream(bs);
            os.writeObject(obj);
            os.close();
            packed =  packBytes(bs.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packed;
    }
}
