/*
 * Configures the shared parser base for business object access control XML by supplying a JAXB
 * context bound to the model class and the URL of its XSD.
 */
package com.telnevio.engine.bdm.accesscontrol;

import com.telnevio.engine.bdm.accesscontrol.model.BusinessObjectAccessControlModel;

import java.net.URL;
import java.util.Optional;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.telnevio.engine.xml.parser.AbstractParser;
import org.glassfish.hk2.osgiresourcelocator.ResourceFinder;

public class BDMAccessControlParser extends AbstractParser<BusinessObjectAccessControlModel> {

    /**
     * The leading slash makes Class.getResource resolve from the class path root rather than this
     * package.
     */
    private static final String BDM_ACCESS_CONTROL_XSD = "/bdm-access-control.xsd";

    @Override
    protected JAXBContext initJAXBContext() throws JAXBException {
        return JAXBContext.newInstance(BusinessObjectAccessControlModel.class);
    }

    // Looks the schema up through the OSGi resource finder first, then falls back to the class path
    @Override
    protected URL initSchemaURL() {
        // A null from the resource finder triggers the fallback, and getResource itself returns
        // null if the file is absent.
        return Optional.ofNullable(ResourceFinder.findEntry(BDM_ACCESS_CONTROL_XSD))
                .orElseGet(() -> BDMAccessControlParser.class.getResource(BDM_ACCESS_CONTROL_XSD));
    }

}
