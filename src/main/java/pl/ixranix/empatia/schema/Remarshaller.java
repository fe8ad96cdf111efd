/*
 * Converts an object of one JAXB-bound class into an instance of another by marshalling it into an
 * empty DOM document under a fixed element name. It then unmarshals that document as the target
 * class, so fields carry over wherever both classes bind to the same XML shape.
 */
package pl.ixranix.empatia.schema;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Remarshaller {

    /**
     * The name only wraps the source object, because unmarshalling by declared type ignores the
     * root element's name.
     */
    private static QName name = new QName("uri", "local");
    private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    static {
        factory.setNamespaceAware(true);
    }

    public static <F, T> T remarshal(F object, Class<F> fromClass, Class<T> toClass) throws Exception {
        // Both classes share one context, which is rebuilt on every call.
        JAXBContext context = JAXBContext.newInstance(fromClass, toClass);
        Marshaller marshaller = context.createMarshaller();
        Unmarshaller unmarshaller = context.createUnmarshaller();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        JAXBElement<F> source = new JAXBElement<>(name, fromClass, object);
        marshaller.marshal(source, document);
        JAXBElement<T> element = unmarshaller.unmarshal(document, toClass);
        return element.getValue();
    }

}
