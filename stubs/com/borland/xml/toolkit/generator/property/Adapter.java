// Stands in for the data-binding toolkit's Adapter property (no longer served): one DOM parser
// class, with its id, mapped to a JDOM DOM adapter class.
package com.borland.xml.toolkit.generator.property;

public class Adapter {
    private ParserClass parserClass;
    private String adapterClass;

    public Adapter(String parserClass, String parserId, String adapterClass) {
        this.parserClass = new ParserClass(parserClass, parserId);
        this.adapterClass = adapterClass;
    }

    public ParserClass getParserClass() {
        return parserClass;
    }

    public String getParserClassText() {
        return parserClass.text;
    }

    public String getAdapterClassText() {
        return adapterClass;
    }

    public static class ParserClass {
        private String text;
        private String id;

        ParserClass(String text, String id) {
            this.text = text;
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
