/*
 * Marshals a JAXB object into an in-memory byte array and rethrows any failure unchecked.
 */
package pl.ixranix.empatia.helpers;

import com.google.common.base.Throwables;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXBContext;

public final class StaticMarshaller {

    private StaticMarshaller() {
    }

    public static byte[] marshal(JAXBContext jaxbContext, Object jaxbElement) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Marshallers are not thread-safe, so one is created per call while the context can be
            // shared.
            jaxbContext.createMarshaller().marshal(jaxbElement, stream);
            return stream.toByteArray();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

}
