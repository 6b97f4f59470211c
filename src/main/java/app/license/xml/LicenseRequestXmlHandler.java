/*
 * Builds and parses the XML form of a license request. The setters and fillPaymentResult put
 * values into one property map. appendXml writes that map as property elements under a root that
 * carries the command, and the SAX callbacks read the same shape back into command and properties.
 * Keys and values pass through sanitize on output.
 */
package app.license.xml;

import java.util.Enumeration;

import app.license.payment.PaymentResult;
import k.a.service.ServiceSource;
import app.util.CollectionUtils;
import app.util.PropertyMap2;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseRequestXmlHandler extends DefaultHandler
	{

	private String command = null;
	private PropertyMap2 properties = new PropertyMap2();

	public LicenseRequestXmlHandler(String command, PropertyMap2 properties)
		{
		this.command = command;
		// A null argument keeps the fresh default map; otherwise the caller's map is shared and
		// written to directly.
		if (properties != null) this.properties = properties;
		}

	/**
	 * Each char outside the allowed set becomes a space, so the length is kept. For example, a"b<c
	 * becomes "a b c", which keeps quotes and angle brackets out of the attribute text.
	 */
	private static String sanitize(String s)
		{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
			{
			char c = s.charAt(i);
			if (isAllowedChar(c))
				{
				sb.append(c);
				}
			else
				{
				sb.append(" ");
				}
			}
		return sb.toString();
		}

	public PropertyMap2 getProperties()
		{
		return properties;
		}

	public void setContentId(String contentId)
		{
		this.properties.put("contentid", contentId);
		}

	public void setGroupIdShort(String groupIdShort)
		{
		this.properties.put("groupidshort", groupIdShort);
		}

	public void fillPaymentResult(ServiceSource source, PaymentResult pr)
		{
		if (pr != null) pr.fillProperties(source, properties);
		}

	public void setMagic(String magic)
		{
		this.properties.put("magic", magic);
		}

	public void setTransactionId(String transactionId)
		{
		this.properties.put("transactionid", transactionId);
		}

	public void setUserTokens(String[] userTokens)
		{
		this.properties.put("usertokens", CollectionUtils.join(userTokens, ";"));
		}

	public void appendXml(String installationId, StringBuffer xml)
		{
		xml.append("<ApemapLicenseRequest command=\"" + command + "\" >\n");
		xml.append("    <properties>\n");
		Enumeration e = properties.keys();
		while (e.hasMoreElements())
			{
			Object key = e.nextElement();
			Object obj = properties.get(key);
			// Concatenating with an empty string writes non-string keys and values through their
			// string form.
			xml.append("        <property name=\"" + sanitize("" + key) + "\" value=\"" + sanitize("" + obj) + "\"/>\n");
			}
		if (installationId != null)
			{
			xml.append("        <property name=\"deviceid\" value=\"" + installationId + "\"/>\n");
			}
		xml.append("    </properties>\n");
		xml.append("</ApemapLicenseRequest>\n");
		}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
		if (qName.equals("ApemapLicenseRequest"))
			{
			// The root element's command attribute replaces whatever the constructor set.
			this.command = attributes.getValue("command");
			}
		else if (qName.equals("property"))
			{
			// Each property element adds its name and value to the shared map, so parsing into a
			// handler built with an existing map merges into that map.
			this.properties.put(attributes.getValue("name"), attributes.getValue("value"));
			}
		}

	private static boolean isAllowedChar(char c)
		{
		// Letters, digits, space and the chars - _ / : , . @ ; only.
		return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9') || c == ' ' || c == '-' || c == '_' || c == '/' || c == ':' || c == ',' || c == '.'
				|| c == '@' || c == ';';
		}

	@Override
	public void endElement(String uri, String localName, String qName)
		{
		}

	}
