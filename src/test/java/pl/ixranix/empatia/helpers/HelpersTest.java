/*
 * Exercises the three static XML helpers: parsing bytes into a DOM, writing a DOM back to bytes,
 * and marshalling a JAXB object, with the parser reused to check the other two.
 */
package pl.ixranix.empatia.helpers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class HelpersTest {

    @XmlRootElement
    public static class Item {
        public String name;
    }

    @Test
    void parsesNamespacesWithoutExternalEntities(@TempDir Path directory) throws Exception {
        // The entity below points at this file, so its text would appear in the document only if
        // the parser resolved external entities.
        Path secret = Files.writeString(directory.resolve("secret.txt"), "secret-text");
        String xml = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toUri() + "\">]><r xmlns=\"urn:t\">&x;</r>";

        Document document = StaticDocumentBuilder.parse(xml.getBytes(UTF_8));

        assertEquals("urn:t", document.getDocumentElement().getNamespaceURI());
        assertFalse(document.getDocumentElement().getTextContent().contains("secret-text"));
        // An unclosed root element must surface as an unchecked exception rather than a returned
        // document.
        assertThrows(RuntimeException.class, () -> StaticDocumentBuilder.parse("<r>".getBytes(UTF_8)));
    }

    @Test
    void writesChangedDocument() {
        Document document = StaticDocumentBuilder.parse("<r xmlns=\"urn:t\"><a>1</a></r>".getBytes(UTF_8));
        // The root has no whitespace before a, so its first child is the element a itself and its
        // text is replaced.
        document.getDocumentElement().getFirstChild().setTextContent("changed");

        String written = new String(StaticTransformer.transform(document), UTF_8);

        assertTrue(written.contains("<a>changed</a>"), written);
    }

    @Test
    void marshalsJaxbObject() throws Exception {
        Item item = new Item();
        item.name = "first";

        byte[] bytes = StaticMarshaller.marshal(JAXBContext.newInstance(Item.class), item);

        // Reading the marshalled bytes back through the parser checks both well-formed output and
        // the field written as element name.
        assertEquals("first", StaticDocumentBuilder.parse(bytes).getElementsByTagName("name").item(0).getTextContent());
    }

}
