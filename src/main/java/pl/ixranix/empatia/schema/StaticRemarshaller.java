/*
 * Converts an object of one JAXB-bound class into another by marshalling it into a fresh
 * namespace-aware DOM Document, then unmarshalling that Document as the target class, so values
 * carry over by their XML names.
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

public class StaticRemarshaller {
    /**
     * The fixed QName only wraps the source for marshalling, because unmarshal(document, toClass)
     * binds by declared type and ignores the root element name.
     */
    private static QName name = new QName("uri", "local");
    private static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

    static {
        factory.setNamespaceAware(true);
    }

    public static <F, T> T remarshal(F object, Class<F> fromClass, Class<T> toClass) throws Exception {        
        // A new context covering both classes is built on every call.
        JAXBContext jc = JAXBContext.newInstance(fromClass, toClass);
        Marshaller marshaller = jc.createMarshaller();
        Unmarshaller unmarshaller = jc.createUnmarshaller();

        DocumentBuilder documentBuilder = factory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        JAXBElement<F> source = new JAXBElement<>(name, fromClass, object);
        marshaller.marshal(source, document);

        JAXBElement<T> element = unmarshaller.unmarshal(document, toClass);
        return element.getValue();
    }
}
