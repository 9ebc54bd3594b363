/**
 * Puts the JAXB classes of this package in the access-control namespace, qualifies their elements
 * with it, and declares it as the default, unprefixed namespace.
 */
@XmlSchema(namespace = "http://documentation.telnevio.com/bdm-access-control-xml-schema/1.0", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "", namespaceURI = "http://documentation.telnevio.com/bdm-access-control-xml-schema/1.0"))
package com.telnevio.engine.bdm.accesscontrol.model;

import jakarta.xml.bind.annotation.XmlNs;
import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
