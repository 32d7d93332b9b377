/*
 * Turns a Retrofit response body into a String and any request object into a plain-text body.
 * fromBody ignores the requested type and decodes the whole stream held in memory; toBody wraps
 * String.valueOf, so a null object is sent as "null".
 */
package ru.lorrevio.client.api.retrofit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Converter for callbacks of String: the response body is read as text in the charset of its
 * Content-Type (UTF-8 when none is given).
 */
public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // Fallback used when the MIME type is absent or names no charset; for example,
        // "text/plain" decodes as UTF-8.
        String charset = "UTF-8";
        if (body.mimeType() != null) {
            charset = MimeUtil.parseCharset(body.mimeType(), charset);
        }
        InputStream in = null;
        try {
            in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also becomes a ConversionException.
            return out.toString(charset);
        } catch (IOException e) {
            throw new ConversionException(e);
        } finally {
            // in stays null when body.in() itself throws, and a failing close is ignored so it
            // cannot replace the result or the first error.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(String.valueOf(object));
    }
}
