/*
 * Parses BDM access-control XML into a BusinessObjectAccessControlModel; the inherited parser
 * takes its JAXB context and schema URL from the two hooks overridden here.
 */
package com.telnevio.engine.bdm.accesscontrol;

import com.telnevio.engine.bdm.accesscontrol.model.BusinessObjectAccessControlModel;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.net.URL;
import java.util.Optional;

import org.telnevio.engine.xml.parser.AbstractParser;
import org.glassfish.hk2.osgiresourcelocator.ResourceFinder;

public class BDMAccessControlParser extends AbstractParser<BusinessObjectAccessControlModel> {

    private static final String BDM_ACCESS_CONTROL_XSD = "/bdm-access-control.xsd";

    @Override
    protected JAXBContext initJAXBContext() throws JAXBException {
        return JAXBContext.newInstance(BusinessObjectAccessControlModel.class);
    }

    @Override
    protected URL initSchemaURL() {
        // Tries the OSGi resource finder first; if it yields null, the leading slash makes
        // getResource resolve the XSD from the classpath root instead.
        return Optional.ofNullable(ResourceFinder.findEntry(BDM_ACCESS_CONTROL_XSD))
                .orElseGet(() -> BDMAccessControlParser.class.getResource(BDM_ACCESS_CONTROL_XSD));
    }
}
