// Stands in for the data-binding toolkit's DomMappings property (no longer served): the list of
// DOM parser to JDOM adapter mappings.
package com.borland.xml.toolkit.generator.property;

import java.util.ArrayList;
import java.util.List;

public class DomMappings {
    private List adapterList = new ArrayList();

    public List getAdapterList() {
        return adapterList;
    }
}
