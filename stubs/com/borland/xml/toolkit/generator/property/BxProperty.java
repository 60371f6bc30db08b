// Stands in for the data-binding toolkit's BxProperty (no longer served): the toolkit's properties,
// of which XmlUtil reads the DOM mappings. The file form is
// <BxProperty><DomMappings><Adapter><ParserClass id="..">class</ParserClass><AdapterClass>class</AdapterClass></Adapter>...
package com.borland.xml.toolkit.generator.property;

import java.io.File;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class BxProperty {
    private DomMappings domMappings = new DomMappings();

    public DomMappings getDomMappings() {
        return domMappings;
    }

    /** Reads the properties file; null when it cannot be read. */
    public static BxProperty unmarshal(File file) {
        try {
            BxProperty property = new BxProperty();
            Element mappings = new SAXBuilder().build(file).getRootElement().getChild("DomMappings");
            if (mappings != null) {
                for (Iterator it = mappings.getChildren("Adapter").iterator(); it.hasNext();) {
                    Element adapter = (Element) it.next();
                    Element parser = adapter.getChild("ParserClass");
                    property.domMappings.getAdapterList().add(new Adapter(parser == null ? null : parser.getTextTrim(),
                            parser == null ? null : parser.getAttributeValue("id"), adapter.getChildTextTrim("AdapterClass")));
                }
            }
            return property;
        } catch (Exception e) {
            return null;
        }
    }
}
