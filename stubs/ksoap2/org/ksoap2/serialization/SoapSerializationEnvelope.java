/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): writes the output object as a
 * SOAP 1.1 request and reads the reply's result back as SoapObjects.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET services take the operation's namespace as the element's default namespace. */
	public boolean dotNet;
	private SoapObject output;
	private Element responseElement;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject output) {
		this.output = output;
	}

	/** The request: the output object as the only element of the body. */
	public byte[] createRequestData() throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		xml.append('<').append(output.name).append(" xmlns=\"").append(output.namespace).append("\">");
		for (int i = 0; i < output.keys.size(); i++) {
			xml.append('<').append(output.keys.get(i)).append('>').append(output.values.get(i))
					.append("</").append(output.keys.get(i)).append('>');
		}
		xml.append("</").append(output.name).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes("UTF-8");
	}

	/** Keeps the body's response element of a reply. */
	public void parseResponse(byte[] reply) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(reply)).getDocumentElement();
			Element body = firstElement(envelope);
			responseElement = body == null ? null : firstElement(body);
		} catch (Exception e) {
			throw new IOException("Not a SOAP reply", e);
		}
		if (responseElement == null || "Fault".equals(responseElement.getLocalName())) {
			throw new IOException("SOAP reply without a result");
		}
	}

	/** The first element inside the body's response element. */
	public Object getResponse() {
		Element result = firstElement(responseElement);
		return result == null ? null : toSoapObject(result);
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Element property = (Element) child;
				object.addProperty(property.getLocalName(), firstElement(property) == null
						? property.getTextContent() : toSoapObject(property));
			}
		}
		return object;
	}

	private static Element firstElement(Node parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}
}
