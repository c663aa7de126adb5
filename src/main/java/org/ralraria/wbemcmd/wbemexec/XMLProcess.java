package org.ralraria.wbemcmd.wbemexec;

import HTTPClient.NVPair;

import java.util.Random;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLOperationGeneric;

/**
 * Provides generation of HTTP Headers from an XMLNode xml tree representation
 * of the cim xml in the POST operation of the XML over HTTP protocol.
 * 
 * <p>
 * This class uses XMLNode to parse the xml post method content and generates
 * the HTTP Headers that are part of the protocol.
 * </p>
 * 
 * <p>
 * The input is error checked. Dummy required elements such as the xml header,
 * &lt;CIM&gt; element, CIMVERSION attribute etc are not error checked. It is
 * assumed that the input is xml node tree that has the CIM &lt;MESSAGE&gt;
 * element as it's top element as is usual in the POST HTTP protocol request.
 */
public abstract class XMLProcess {
	public static final String XML_ATTRIBUTE_PROTOCOLVERSION = "PROTOCOLVERSION";
	public static final String XML_ATTRIBUTE_NAME = "NAME";
	public static final String HEADER_NAME_CONTENTTYPE = "Content-type";
	public static final String HEADER_NAME_MAN = "Man";
	public static final String HEADER_NAME_CIMPROTOCOLVERSION = "CIMProtocolVersion";
	public static final String HEADER_NAME_CIMOPERATION = "CIMOperation";
	public static final String HEADER_NAME_CIMMETHOD = "CIMMethod";
	public static final String HEADER_NAME_CIMOBJECT = "CIMObject";
	public static final String HEADER_NAME_CIMBATCH = "CIMBatch";
	public static final String HEADER_VALUE_CONTENTTYPE = "application/xml; charset=\"utf-8\"";
	public static final String HEADER_VALUE_MAN = "http://www.dmtf.org/cim/mapping/http/v1.0;ns=";
	public static final String HEADER_VALUE_CIMOPERATION = "MethodCall";
	public static final char HEADER_PREFIX_DELIMITER = '-';
	public static final char NAMESPACE_SUBELEMENT_DELIMITER = '/';
	public static final char LOCALNAMESPACEPATH_DELIMITER = ':';
	
	
	public static final String MISSING_ELEMENT_MESSAGE = "Failed to find <MESSAGE> element";
	public static final String MISSING_ATTRIBUTE_PROTOCOLVERSION = "Failed to find PROTOCOLVERSION attribute for <MESSAGE> element";
	public static final String MISSING_ELEMENT_REQ = "Failed to find <SIMPLEREQ> or <MULTIREQ> element";
	public static final String MISSING_ELEMENT_METHODCALL = "Failed to find <METHODCALL> or <IMETHODCALL> element";
	public static final String MISSING_ATTRIBUTE_METHODNAME = "Failed to find NAME attribute for <METHODCALL> or <IMETHODCALL> element";
	public static final String MISSING_ELEMENT_LOCALNAMESPACEPATH = "Failed to find <LOCALNAMESPACEPATH> element";
	public static final String MISSING_ELEMENT_NAMESPACE = "Failed to find <NAMESPACE> element";
	public static final String MISSING_ATTRIBUTE_NAMESPACENAME = "Failed to find NAME attribute for <NAMESPACE> element";
	public static final String EXPECTED_ELEMENT_NAMESPACE = "Found unexpected element where <NAMESPACE> element was expected";
	public static final String MISSING_ELEMENT_LOCALPATH = "Failed to find <LOCALCLASSPATH> or <LOCALINSTANCEPATH> element";
	public static final String MISSING_ELEMENT_CLASSNAME = "Failed to find <CLASSNAME> element";
	public static final String MISSING_ATTRIBUTE_CLASSNAME = "Failed to find NAME attribute for <CLASSNAME> element";

	
	
	/**
	 * Joins the NAME attributes of the <NAMESPACE> children of <LOCALNAMESPACEPATH> with '/'. For
	 * example, NAMESPACE elements "root" and "cimv2" give "root/cimv2". Missing elements or NAME
	 * attributes throw CIM_ERR_NOT_FOUND.
	 */
	public static StringBuffer getObjPathBuffer(XMLNode localNSPath) throws CIMException
	{
		XMLNode namespace = null;
		XMLNode subnamespace = null;
		String nsName = "";
		StringBuffer objpath = null;
		
		
		namespace = localNSPath.findElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
		if (namespace == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_LOCALNAMESPACEPATH);
		}
		
		
		namespace = namespace.getChild();
		if (namespace == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_NAMESPACE);
		}
		
		
		// Created only after both required elements are found, so a failed lookup allocates
		// nothing.
		objpath = new StringBuffer(256);
		
		
		subnamespace = namespace.findElement(XMLNode.XML_ELEMENT_NAMESPACE);
		if (subnamespace == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_NAMESPACE);
		}
		
		nsName = subnamespace.getAttribute(XML_ATTRIBUTE_NAME);
		if (nsName == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ATTRIBUTE_NAMESPACENAME);
		}
		
		objpath.append(nsName);
		// Every sibling after the first <NAMESPACE> must also be a <NAMESPACE>. Any other element
		// ends the build with CIM_ERR_FAILED rather than being skipped.
		subnamespace = subnamespace.getNext();
		
		while (subnamespace != null)
		{
			if (subnamespace.getToken() != XMLNode.XML_ELEMENT_NAMESPACE)
			{
				throw new CIMException("CIM_ERR_FAILED", EXPECTED_ELEMENT_NAMESPACE);
			}
			
			
			objpath.append(NAMESPACE_SUBELEMENT_DELIMITER);
			nsName = subnamespace.getAttribute(XML_ATTRIBUTE_NAME);
			if (nsName == null)
			{
				throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ATTRIBUTE_NAMESPACENAME);
			}
			
			objpath.append(nsName);
			subnamespace = subnamespace.getNext();
		}
		
		return objpath;
	}
	
	/**
	 * Generates the HTTP header required by the POST protocol method as defined
	 * by XML over HTTP protocol from the xml tree information available in the
	 * parse tree representation XMLNode of cim to be sent to the cim server.
	 * 
	 * @param cim
	 *            xml tree representing the xml to be sent to the cim server.
	 * @param useExtHeaders
	 *            true to generate the extended headers as defined by the
	 *            protocol; false to not included the extended header names.
	 * @return NVPair[] object usable in the POST method call in the HTTPClient
	 *         library.
	 * @exception CIMException Can be thrown if some required information in the
	 *                tree is missing.
	 */
	public static NVPair[] generateHeaders(XMLNode cim, boolean useExtHeaders) throws CIMException
	{
		XMLNode message = null;
		XMLNode processRequest = null;
		XMLNode multiRequest = null;
		XMLNode simpleRequest = null;
		String protocolVersion = "";
		String objectPath = "";
		String className = "";
		String methodName = "";
		
		boolean isBatch = false;
		
		
		//find the message element.
		message = XMLOperationGeneric.XMLGetCIMElement(cim);
		message = message.findElement(XMLNode.XML_ELEMENT_MESSAGE);
		if (message == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_MESSAGE);
		}
		
		
		protocolVersion = message.getAttribute(XML_ATTRIBUTE_PROTOCOLVERSION);
		if (protocolVersion == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ATTRIBUTE_PROTOCOLVERSION);
		}
		
		
		processRequest = message.getChild();
		if (processRequest == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_REQ);
		}
		
		
		// A <MULTIREQ> takes precedence over <SIMPLEREQ>. In a batch, no method or object is
		// looked up, so methodName and objectPath stay empty and their headers are never emitted.
		multiRequest = processRequest.findElement(XMLNode.XML_ELEMENT_MULTIREQ);
		if (multiRequest != null)
		{
			isBatch = true;
		}
		else
		{
			simpleRequest = processRequest.findElement(XMLNode.XML_ELEMENT_SIMPLEREQ);
			if (simpleRequest == null)
			{
				throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_REQ);
			}
		}
		
		if (isBatch == false)
		{
			//not in a batch operation, find the requested method name and the target object path.
			XMLNode methodCall = null;
			
			
			processRequest = simpleRequest.getChild();
			if (processRequest == null)
			{
				throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_METHODCALL);
			}
			
			
			// An intrinsic call (<IMETHODCALL>) targets only a namespace, so its object path is
			// the bare namespace, such as "root/cimv2".
			methodCall = processRequest.findElement(XMLNode.XML_ELEMENT_IMETHODCALL);
			if (methodCall != null)
			{
				processRequest = methodCall.getChild();
				if (processRequest == null)
				{
					throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_LOCALNAMESPACEPATH);
				}
				

				objectPath = XMLProcess.getObjPathBuffer(processRequest).toString();
			}
			else
			{
				methodCall = processRequest.findElement(XMLNode.XML_ELEMENT_METHODCALL);
				if (methodCall == null)
				{
					throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_METHODCALL);
				}
			
				processRequest = methodCall.getChild();
				if (processRequest == null)
				{
					throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_LOCALPATH);
				}
				
				// A class path is the namespace plus ':' plus the class name. For example,
				// "root/cimv2" and CLASSNAME "CIM_Foo" give "root/cimv2:CIM_Foo".
				XMLNode classOrInstance = processRequest.findElement(XMLNode.XML_ELEMENT_LOCALCLASSPATH);
				if (classOrInstance != null)
				{
					processRequest = classOrInstance.getChild();
					if (processRequest == null)
					{
						throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_LOCALNAMESPACEPATH);
					}
					
					
					objectPath = XMLProcess.getObjPathBuffer(processRequest).toString() + LOCALNAMESPACEPATH_DELIMITER;
					// The <CLASSNAME> element is searched for after the <LOCALNAMESPACEPATH>, not
					// among its children.
					processRequest = processRequest.nextElement(XMLNode.XML_ELEMENT_CLASSNAME);
					if (processRequest == null)
					{
						throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_CLASSNAME);
					}
					
					className = processRequest.getAttribute(XML_ATTRIBUTE_NAME);
					if (className == null)
					{
						throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ATTRIBUTE_CLASSNAME);
					}
					
					objectPath += className;
				}
				else
				{
					classOrInstance = processRequest.findElement(XMLNode.XML_ELEMENT_LOCALINSTANCEPATH);
					if (classOrInstance != null)
					{
						// An instance path is formatted by CIMObjectPath, including its keys,
						// instead of being assembled here.
						CIMObjectPath pObj = new CIMObjectPath(classOrInstance);
						objectPath = pObj.toString();
					}
					else
					{
						throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ELEMENT_LOCALPATH);
					}
				}
			}
			
			
			// methodCall is whichever of <IMETHODCALL> or <METHODCALL> was found above, so both
			// kinds need a NAME attribute.
			methodName = methodCall.getAttribute(XML_ATTRIBUTE_NAME);
			if (methodName == null)
			{
				throw new CIMException("CIM_ERR_NOT_FOUND", MISSING_ATTRIBUTE_METHODNAME);
			}
		}
		
		NVPair[] headers = null;
		if (useExtHeaders == true)
		{
			//random number generation for prefix in the extended header is done here.
			int ri = Math.abs((new Random()).nextInt());
			int rj = ri % 10;
			ri /= 10;
			String prefix = "" + rj + (ri % 10);
			
			
			// The extended set holds one more header than the plain set because of the Man header.
			// The non-batch set holds one more again because CIMMethod and CIMObject replace
			// CIMBatch.
			if (isBatch == true)
			{
				headers = new NVPair[5];
			}
			else
			{
				headers = new NVPair[6];
			}
			
			headers[0] = new NVPair(HEADER_NAME_CONTENTTYPE, HEADER_VALUE_CONTENTTYPE);
			// The Man header ends with ns=<prefix>. This declares the prefix, so the following
			// "54-CIMOperation"-style header names are bound to the extension namespace.
			headers[1] = new NVPair(HEADER_NAME_MAN, HEADER_VALUE_MAN + prefix);
			headers[2] = new NVPair(prefix + HEADER_PREFIX_DELIMITER + HEADER_NAME_CIMPROTOCOLVERSION, protocolVersion);
			headers[3] = new NVPair(prefix + HEADER_PREFIX_DELIMITER + HEADER_NAME_CIMOPERATION, HEADER_VALUE_CIMOPERATION);
			
			
			if (isBatch == true)
			{
				// CIMBatch carries an empty value; its presence alone marks the request as a
				// batch.
				headers[4] = new NVPair(prefix + HEADER_PREFIX_DELIMITER + HEADER_NAME_CIMBATCH, "");
			}
			else
			{
				headers[4] = new NVPair(prefix + HEADER_PREFIX_DELIMITER + HEADER_NAME_CIMMETHOD, methodName);
				headers[5] = new NVPair(prefix + HEADER_PREFIX_DELIMITER + HEADER_NAME_CIMOBJECT, objectPath);
			}
		}
		else
		{
			// Same headers as the extended form, but with no Man header and no numeric prefix on
			// the header names.
			if (isBatch == true)
			{
				headers = new NVPair[4];
			}
			else
			{
				headers = new NVPair[5];
			}
			
			headers[0] = new NVPair(HEADER_NAME_CONTENTTYPE, HEADER_VALUE_CONTENTTYPE);
			headers[1] = new NVPair(HEADER_NAME_CIMPROTOCOLVERSION, protocolVersion);
			headers[2] = new NVPair(HEADER_NAME_CIMOPERATION, HEADER_VALUE_CIMOPERATION);
			
			
			if (isBatch == true)
			{
				headers[3] = new NVPair(HEADER_NAME_CIMBATCH, "");
			}
			else
			{
				headers[3] = new NVPair(HEADER_NAME_CIMMETHOD, methodName);
				headers[4] = new NVPair(HEADER_NAME_CIMOBJECT, objectPath);
			}
		}
		
		return headers;
	}
}
