// Stands in for the data-binding toolkit's code generator (no longer served). XmlUtil asks it only
// for the file of the toolkit's properties and for the default properties.
package com.borland.xml.toolkit.generator;

import com.borland.xml.toolkit.generator.property.Adapter;
import com.borland.xml.toolkit.generator.property.BxProperty;

import java.io.File;

public class Generator {
    /** The toolkit's properties, read from bxproperty.xml in the user's home directory when present. */
    public static File getBxProFile() {
        return new File(System.getProperty("user.home"), "bxproperty.xml");
    }

    /** Maps the Xerces DOM parser (id "xerces") to JDOM's Xerces DOM adapter. */
    public static BxProperty createDefaultBxProperty() {
        BxProperty property = new BxProperty();
        property.getDomMappings().getAdapterList().add(
                new Adapter("org.apache.xerces.parsers.DOMParser", "xerces", "org.jdom.adapters.XercesDOMAdapter"));
        return property;
    }
}
