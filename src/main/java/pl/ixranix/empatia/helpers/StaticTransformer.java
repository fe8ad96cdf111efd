/*
 * Serializes a DOM Document to bytes through an identity Transformer taken from one shared
 * factory, rethrowing any failure unchecked.
 */
package pl.ixranix.empatia.helpers;

import com.google.common.base.Throwables;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public final class StaticTransformer {

    private StaticTransformer() {
    }

    private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

    public static byte[] transform(Document document) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Source source = new DOMSource(document);
            Result result = new StreamResult(output);
            // With no stylesheet this transformer copies the source unchanged, so the bytes are
            // just the document written out; a fresh one per call avoids sharing the
            // non-thread-safe Transformer.
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(source, result);
            return output.toByteArray();
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

}
