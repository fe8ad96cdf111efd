/*
 * Parses XML bytes into a namespace-aware DOM Document, using one factory that a static block
 * configures once so that no external entities or external DTDs are loaded. Each call builds its
 * own DocumentBuilder from that factory, and any parse or configuration failure is rethrown
 * unchecked.
 */
package pl.ixranix.empatia.helpers;

import com.google.common.base.Throwables;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public final class StaticDocumentBuilder {

    private StaticDocumentBuilder() {
    }

    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    static {
        // Without this, elements and attributes would carry no namespace URIs.
        documentBuilderFactory.setNamespaceAware(true);
        // External entities and external DTDs are never resolved
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // Thrown from a static initializer, this surfaces as ExceptionInInitializerError, so
            // the class cannot load on a parser that rejects any of these features.
            throw Throwables.propagate(e);
        }
    }

    public static Document parse(byte[] bytes) {
        try {
            // DocumentBuilder is not thread-safe, so each call gets its own builder while the
            // configured factory is shared.
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            ByteArrayInputStream input = new ByteArrayInputStream(bytes);
            return documentBuilder.parse(input);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

}
