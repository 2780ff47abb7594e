package ru.torteza.schemas;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

import ru.torteza.generator.BadXmlException;

/**
 * Validates a document against the schema of its root element: forms.xsd or scenario.xsd beside
 * this class.
 */
public class XsdValidator {

    /**
     * Each schema's target namespace is this prefix and the name of its root element.
     */
    private static final String NAMESPACE = "urn:ru:torteza:schemas:";

    /**
     * Reads the document only up to its root element and returns that element's local name.
     */
    public static String getRootElement(File xmlFile) throws BadXmlException {
        try (InputStream in = new FileInputStream(xmlFile)) {
            XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
            while (reader.next() != XMLStreamConstants.START_ELEMENT) {
            }
            String root = reader.getLocalName();
            reader.close();
            return root;
        } catch (IOException | XMLStreamException ex) {
            throw new BadXmlException(ex.getMessage(), ex);
        }
    }

    /**
     * Both schemas, compiled on first use; each document is checked against the declaration of its
     * own root element.
     */
    private static Schema schema;

    /**
     * Warnings and errors are collected and returned; a fatal error ends the parse and is the last
     * in the list. Unless the namespace is required, elements without a namespace are validated as
     * if they stood in the namespace of the root element's schema.
     */
    public static List<SAXParseException> validateXml(File xmlFile, boolean namespaceRequired)
            throws SAXException, ParserConfigurationException, IOException {
        final List<SAXParseException> exceptions = new ArrayList<>();
        Validator validator = getSchema().newValidator();
        validator.setErrorHandler(new ErrorHandler() {
            public void warning(SAXParseException ex) {
                exceptions.add(ex);
            }

            public void error(SAXParseException ex) {
                exceptions.add(ex);
            }

            public void fatalError(SAXParseException ex) throws SAXException {
                throw ex;
            }
        });
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        if (!namespaceRequired) {
            reader = new XMLFilterImpl(reader) {
                private String namespace;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                    if (namespace == null) {
                        namespace = NAMESPACE + localName;
                    }
                    super.startElement(uri.isEmpty() ? namespace : uri, localName, qName, atts);
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    super.endElement(uri.isEmpty() ? namespace : uri, localName, qName);
                }
            };
        }
        try {
            validator.validate(new SAXSource(reader, new InputSource(xmlFile.toURI().toString())));
        } catch (SAXParseException ex) {
            exceptions.add(ex);
        }
        return exceptions;
    }

    private static synchronized Schema getSchema() throws SAXException {
        if (schema == null) {
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new Source[] {
                new StreamSource(XsdValidator.class.getResource("forms.xsd").toString()),
                new StreamSource(XsdValidator.class.getResource("scenario.xsd").toString())});
        }
        return schema;
    }
}
