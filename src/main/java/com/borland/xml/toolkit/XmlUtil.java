package com.borland.xml.toolkit;

import com.borland.xml.toolkit.generator.Generator;
import com.borland.xml.toolkit.generator.property.Adapter;
import com.borland.xml.toolkit.generator.property.BxProperty;
import com.borland.xml.toolkit.generator.property.DomMappings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.input.DOMBuilder;
import org.jdom.input.SAXBuilder;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class XmlUtil {
   /**
    * Parser class used whenever no SAX parser name is given.
    */
   private final static String DEFAULT_SAX_PARSER = "org.apache.xerces.parsers.SAXParser";

   // SAX
   private static String saxClass = null;
   private static org.jdom.input.SAXBuilder sax = null;
   private static boolean saxValidation = false;
   private static EntityResolver saxResolver = null;
   private static DTDHandler saxDTDHandler = null;
   private static ErrorHandler saxErrorHandler = null;

   //	 DOM
   private final static String DEFAULT_DOM_PARSER = "org.apache.xerces.parsers.DOMParser#xerces";
   private static String domClass = null;
   private static org.jdom.input.DOMBuilder dom = null;
   private static boolean domValidation = false;

   // Whether SAX (true) or DOM (false) is used for reading
   private static boolean useSAX = true;

   // Generator 
   private static BxProperty bxPro = null;
   private static String defaultIndent = "    ";
   private static String defaultEncoding = "GB2312";

   /**
    * Shared by every write that passes no outputter of its own. setIndent, setEncoding,
    * setNewlines and the other setters below change it for all such callers.
    */
   private static Outputter outputter = new Outputter();

   static {
      // Generator

      getBxProperty();

      String saxParser = System.getProperty("SAX_PARSER");
      if (saxParser != null && saxParser.length() > 0) {
         setSAXParserClass(saxParser);
      }
      // Runs after the parser class is set, because setSAXParserClass(String) resets validation to
      // false. Boolean.getBoolean is true only when the property is "true", ignoring case.
      setSAXValidation(Boolean.getBoolean("SAX_VALIDATION"));

      String domParser = System.getProperty("DOM_PARSER");
      if (domParser != null && domParser.length() > 0) {
         setDOMParserClass(domParser, Boolean.getBoolean("DOM_VALIDATION"));
      } else {
         setDOMValidation(Boolean.getBoolean("DOM_VALIDATION"));
      }

      String use = System.getProperty("USE");
      // Only "dom", in any case, selects DOM reading. Unset or any other value keeps SAX.
      useSAX = (use == null || !use.equalsIgnoreCase("dom"));

      // Runs last in the static block, so after class loading sax is a builder with JDOM's default
      // parser and external entities off.
      sax = withoutExternalEntities(new SAXBuilder());
   }

   /**
    * Turns off the standard SAX features for external general and parameter entities, so entity
    * references in parsed documents do not pull in outside content. Returns the same builder so it
    * can be used inline.
    */
   private static SAXBuilder withoutExternalEntities(SAXBuilder builder) {
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return builder;
   }

   // -----------------------------------------------------------------------------------
   // Read 
   // -----------------------------------------------------------------------------------
   private static SAXBuilder getSAX() {
      // Each call creates a new builder with the Xerces SAX parser and the registered handlers.
      // External entities are off unless an entity resolver is registered.
      return getSAXBuilder(null, false, saxResolver, saxDTDHandler, saxErrorHandler);
   }

   private static DOMBuilder getDOM() {
      if (dom == null)
         setDOMParserClass(DEFAULT_DOM_PARSER);
      return dom;
   }

   /**
    * Any failure, including parse errors, is rethrown wrapped in a RuntimeException.
    */
   public static Element getDocRootElement(final InputStream inputStream, final String parser, final boolean validation, final EntityResolver resolver, final DTDHandler dtd, final ErrorHandler error) {
      try {
         SAXBuilder saxBuilder = getSAXBuilder(parser, validation, resolver, dtd, error);
         Element root = new Element(saxBuilder.build(inputStream).getRootElement());
         return root;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static Element getDocRootElement(final InputStream inputStream, final String parser, final boolean validation) throws DOMAdapterNotFoundException {
      try {
         SAXBuilder saxBuilder = getDOMBuilder();
         Element root = new Element(saxBuilder.build(inputStream).getRootElement());
         return root;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Creates an <CODE>Element</CODE> from <CODE>InputStream</CODE> in,
    * using a default <CODE>SAXBuilder</CODE>.
    *
    * @param in the input stream.
    * @return the <CODE>Element</CODE> from <CODE>in</CODE>.
    */
   public static Element getDocRootElement(InputStream in) {
      try {
         // Uses a new builder on each call, with JDOM's default parser and external entities off.
         Element root = new Element(getDOMBuilder().build(in).getRootElement());
         return root;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * A missing file gives null, not an exception. Parse failures still surface as
    * RuntimeException.
    */
   public static Element getDocRootElement(final File file, final String parser, final boolean validation, final EntityResolver resolver, final DTDHandler dtd, final ErrorHandler error) {
      try {
         return getDocRootElement(new FileInputStream(file), parser, validation, resolver, dtd, error);
      } catch (FileNotFoundException fnfe) {
         return null;
      }
   }

   public static Element getDocRootElement(final File file, final String parser, final boolean validation) throws DOMAdapterNotFoundException {
      try {
         return getDocRootElement(new FileInputStream(file), parser, validation);
      } catch (FileNotFoundException fnfe) {
         return null;
      }
   }

	/**
	 * Creates an <CODE>Element</CODE> from the given file. The file is
	 * read through an <CODE>InputStream</CODE>.
	 *
	* @param file the file to be loaded.
	* @return the <CODE>Element</CODE> created from the file, or
	*         <CODE>null</CODE> if the file is not found.
	*/
   public static Element getDocRootElement(final File file) {
      try {
         // The file is read as bytes in both modes, so the parser takes the encoding from the XML
         // declaration.
         if (isSAXUsed()) {
            return getDocRootElement(new FileInputStream(file), null, false, saxResolver, saxDTDHandler, saxErrorHandler);
         }
         return getDocRootElement(new FileInputStream(file));
      } catch (FileNotFoundException fnfe) {
         return null;
      }
   }

   public static Element getDocRootElement(final String filename, final String parser, final boolean validation, final EntityResolver resolver, final DTDHandler dtd, final ErrorHandler error) {
      try {
         return getDocRootElement(new FileInputStream(filename), parser, validation, resolver, dtd, error);
      } catch (FileNotFoundException fnfe) {
         return null;
      }
   }

   public static Element getDocRootElement(final String filename, final String parser, final boolean validation) throws DOMAdapterNotFoundException {
      try {
         return getDocRootElement(new FileInputStream(filename), parser, validation);
      } catch (FileNotFoundException fnfe) {
         return null;
      }
   }

   public static Element getDocRootElement(final String filename) {
      try {
         if (isSAXUsed()) {
            return getDocRootElement(new FileInputStream(filename), null, false, saxResolver, saxDTDHandler, saxErrorHandler);
         }
         return getDocRootElement(new FileInputStream(filename));
      } catch (FileNotFoundException fnfe) {
         return null;
      }
   }

   public static Element getDocRootElement(final URL url, final String parser, final boolean validation, final EntityResolver resolver, final DTDHandler dtd, final ErrorHandler error) {
      try {
         SAXBuilder saxBuilder = getSAXBuilder(parser, validation, resolver, dtd, error);
         return new Element(saxBuilder.build(url).getRootElement());
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static Element getDocRootElement(final URL url, final String parser, final boolean validation) throws DOMAdapterNotFoundException {
      try {
         return new Element(getDOMBuilder().build(url).getRootElement());
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static Element getDocRootElement(final URL url) {
      try {
         return new Element(getDOMBuilder().build(url).getRootElement());
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static Element getDocRootElement(final Reader reader, final String parser, final boolean validation, final EntityResolver resolver, final DTDHandler dtd, final ErrorHandler error) {
      try {
         SAXBuilder saxBuilder = getSAXBuilder(parser, validation, resolver, dtd, error);
         Element root = new Element(saxBuilder.build(reader).getRootElement());
         return root;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public static Element getDocRootElement(final Reader reader) {
      try {
         // Always parses through getSAX, whatever isSAXUsed returns.
         Element root = new Element(getSAX().build(reader).getRootElement());
         return root;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   // -----------------------------------------------------------------------------------
   // Write
   // -----------------------------------------------------------------------------------
   private static void writeDocument(final OutputStream out, final Document doc, final DocType type, Outputter out2) throws IOException {
      // Sets the doctype on the passed document itself. A null type leaves any existing doctype in
      // place.
      if (type != null)
         doc.setDocType(type);

      try {
         // A null outputter falls back to the shared one, with its current indent and encoding
         // settings.
         Outputter output = out2 == null ? outputter : out2;
         output.getObject().output(doc, out);
      } catch (java.io.IOException exp) {
         throw exp;
      }
   }

   public static void writeDocument(final OutputStream out, final Element doc, final String publicId, final String systemId, final Outputter out2) throws IOException {
      DocType type = null;

      // A DOCTYPE is written only if at least one id is non-empty. For example, publicId "" and
      // systemId "a.dtd" give a DOCTYPE named after the root element with only a system id.
      if ((publicId != null && publicId.length() != 0) || (systemId != null && systemId.length() != 0))
         type = new DocType(doc.getName(), publicId, systemId);

      // A copy of the Element's underlying JDOM element becomes the root of a new Document. JDOM
      // rejects an element that already has a parent, so a detached copy is used.
      Document jdomDoc = new Document((org.jdom.Element) doc.getObject().clone());
      writeDocument(out, jdomDoc, type, out2);
   }

	/**
	 * Writes out the contents of Element in, which should be a 
	 * well-formed XML fragment (without any <CODE>DOCTYPE</CODE>), to
	 * the specified <CODE>OutputStream</CODE>. The document element is
	 * <CODE>element</CODE>. If <CODE>publicId</CODE> and/or 
	 * <CODE>systemId</CODE> differ from <CODE>null</CODE> or blank, 
	 * assign them to <CODE>DocType</CODE> and assign <CODE>DocType</CODE> 
	 * to the Document before to write it out.
	 *
	 * @param out 		the <CODE>OutputStream</CODE> that will be written to
	 * @param doc 		the Element to serialize to the OutputStream
	 * @param publicId 	the string containing the public id. or 
	 *					<CODE>null</CODE>. Passing <CODE>null</CODE> or blank
	 *					to <CODE>publicId</CODE> and		<CODE>systemId</CODE>
	 *					creates a <CODE>null</CODE> DOCTYPE		declaration.
	 * @param systemId	the string containing the system id. or <CODE>null</CODE>
	 */
   public static void writeDocument(final OutputStream out, final Element doc, final String publicId, final String systemId) throws IOException {
      writeDocument(out, doc, publicId, systemId, outputter);
   }

   public static void writeDocument(final File file, final Element doc, final String publicId, final String systemId, final Outputter out) throws IOException {
      // The file is written as bytes, encoded with the encoding the outputter names in the
      // declaration.
      OutputStream stream = new FileOutputStream(file);
      try {
         writeDocument(stream, doc, publicId, systemId, out);
      } finally {
         stream.close();
      }
   }

   public static void writeDocument(final File file, final Element doc, final String publicId, final String systemId) throws IOException {
      writeDocument(file, doc, publicId, systemId, outputter);
   }

   public static void writeDocument(final String filename, final Element doc, final String publicId, final String systemId, final Outputter out) throws IOException {
      writeDocument(new File(filename), doc, publicId, systemId, out);
   }

   public static void writeDocument(final String filename, final Element doc, final String publicId, final String systemId) throws IOException {
      writeDocument(filename, doc, publicId, systemId, outputter);
   }

   private static void writeDocument(final Writer out, final Document doc, final DocType type, Outputter out2) throws IOException {
      if (type != null)
         doc.setDocType(type);

      try {
         Outputter output = out2 == null ? outputter : out2;
         output.getObject().output(doc, out);
      } catch (java.io.IOException exp) {
         throw exp;
      }
   }

   public static void writeDocument(final Writer writer, final Element doc, final String publicId, final String systemId, final Outputter out2) throws IOException {
      DocType type = null;

      if ((publicId != null && publicId.length() != 0) || (systemId != null && systemId.length() != 0))
         type = new DocType(doc.getName(), publicId, systemId);

      Document jdomDoc = new Document((org.jdom.Element) doc.getObject().clone());
      writeDocument(writer, jdomDoc, type, out2);
   }

   public static void writeDocument(final Writer writer, final Element doc, final String publicId, final String systemId) throws IOException {
      writeDocument(writer, doc, publicId, systemId, outputter);
   }

   public static void generateXmlFromDtd(OutputStream out, InputStream dtdInput, String rootName, Outputter out2) throws IOException, Exception {
      throw new RuntimeException("Not implemented.");
   }

   public static void generateXmlFromDtd(OutputStream out, InputStream dtdInputStream, String rootName) throws IOException, Exception {
      generateXmlFromDtd(out, dtdInputStream, rootName, outputter);
   }

   public static void generateXmlFromDtd(OutputStream out, InputStream dtdInputStream, String rootName, String publicID, String systemID, Outputter out2) throws IOException, Exception {
      throw new RuntimeException("Not implemented.");
   }

   public static void generateXmlFromDtd(OutputStream out, InputStream dtdInputStream, String rootName, String publicID, String systemID) throws IOException, Exception {
      generateXmlFromDtd(out, dtdInputStream, rootName, publicID, systemID, outputter);
   }

   public static void generateXmlFromDtd(File file, File dtdFile, String rootName, Outputter out) throws IOException, Exception {
      generateXmlFromDtd(new FileWriter(file), new FileReader(dtdFile), rootName, out);
   }

   public static void generateXmlFromDtd(File file, File dtdFile, String rootName) throws IOException, Exception {
      generateXmlFromDtd(new FileWriter(file), new FileReader(dtdFile), rootName, outputter);
   }

   public static void generateXmlFromDtd(File file, File dtdFile, String rootName, String publicId, String systemId, Outputter out) throws IOException, Exception {
      generateXmlFromDtd(new FileWriter(file), new FileReader(dtdFile), rootName, publicId, systemId, out);
   }

   public static void generateXmlFromDtd(File file, File dtdFile, String rootName, String publicId, String systemId) throws IOException, Exception {
      generateXmlFromDtd(new FileWriter(file), new FileReader(dtdFile), rootName, publicId, systemId, outputter);
   }

   public static void generateXmlFromDtd(Writer writer, Reader reader, String rootName, Outputter out) throws IOException, Exception {
      throw new RuntimeException("Not implemented.");
   }

   public static void generateXmlFromDtd(Writer writer, Reader reader, String rootName) throws IOException, Exception {
      generateXmlFromDtd(writer, reader, rootName, outputter);
   }

   public static void generateXmlFromDtd(Writer writer, Reader reader, String rootName, String publicId, String systemId, Outputter out) throws IOException, Exception {
      throw new RuntimeException("Not implemented.");
   }

   public static void generateXmlFromDtd(Writer writer, Reader reader, String rootName, String publicId, String systemId) throws IOException, Exception {
      generateXmlFromDtd(writer, reader, rootName, publicId, systemId, outputter);
   }

   /**
    * Parses the whole document only to check for a DOCTYPE, so the stream is consumed. Parse
    * errors propagate unwrapped.
    */
   public static boolean isDocTypePresent(InputStream in) throws Exception {
      org.jdom.input.SAXBuilder xml = getSAX();
      if (xml != null) {
         Document doc = xml.build(in);
         if ((doc != null) && (doc.getDocType() != null)) {
            return true;
         }
      }
      return false;
   }

   public static boolean isDocTypePresent(Reader reader) throws Exception {
      org.jdom.input.SAXBuilder xml = getSAX();
      if (xml != null) {
         Document doc = xml.build(reader);
         if ((doc != null) && (doc.getDocType() != null)) {
            return true;
         }
      }
      return false;
   }

   public static boolean isDocTypePresent(String filename) throws Exception
   {
      return isDocTypePresent(new FileReader(filename));
   }

   public static boolean isDocTypePresent(File file) throws Exception
   {
      return isDocTypePresent(new FileReader(file));
   }

   /**
    * Sets the desired indentation string. 
    * It must be a string that contains only 
    * whitespaces. If indent is null or empty, there is no
    * indentation. If indent contains nonwhitespace 
    * characters the result document will not be well-formed. 
    *
    *
    *  @param indent String the String to be used for indentation
    */
   public static void setIndent(String indent) {
      outputter.setIndent(indent);
   }

   /**
    * Sets the desired indentation string to 'size' possibly number of spaces.
    *
    *  @param size   The new indentSize value
    */
   public static void setIndentSize(int size) {
      outputter.setIndentSize(size);
   }

   /**
    *
    * @return The default String to be used for indentation
    */
   static String getDefaultIndent() {
      return defaultIndent;
   }

   /**
    * If true, output is to contain newlines inside it. 
    * If false, output is to contain no newlines. If false and indent
    * is non-<CODE>null</CODE>, output will contain no newlines, 
    * regardless of the value of indent (this actually allows 
    * indent and newlines to be set or not set independently.
    * It is acceptable for output to contain newlines even if 
    * indent is set to <CODE>null</CODE>.
    *
    * @param newlines boolean
	 */
   public static void setNewlines(boolean newlines) {
      outputter.setNewlines(newlines);
   }

   /**
    * Allow to register an <CODE>EntityResolver</CODE> for SAX parser.
    *
    * @param entityResolver the <CODE>EntityResolver</CODE>.
	 */
   public static void setEntityResolver(EntityResolver entityResolver) {
      saxResolver = entityResolver;
   }

   /**
    * Allow to register an <CODE>DTDHandler</CODE> for SAX parser.
    *
    * @param handler the <CODE>DTDHandler</CODE>.
	 */
   public static void setDTDHandler(DTDHandler handler) {
      saxDTDHandler = handler;
   }

   /**
    * Allow to register an <CODE>ErrorHandler</CODE> for SAX parser.
    *
    * @param errorHandler the <CODE>ErrorHandler</CODE>.
	 */
   public static void setErrorHandler(ErrorHandler errorHandler) {
      saxErrorHandler = errorHandler;
   }

   /**
    * Set the default encoding used also to print the xml
    * @param encoding String that specify a supported encoding charset, for example
    * "ISO-8859-1"
    */
   public static void setEncoding(String encoding) {
      outputter.setEncoding(encoding);
   }

   /**
    * Sets the outputter encoding back to the default encoding.
    */
   public static void useDefaultEncoding() {
      outputter.setEncoding(defaultEncoding);
   }

   static String getDefaultEncoding() {
      return defaultEncoding;
   }

   /**
	 * @deprecated            setPrintEncoding(boolean) instead.
	 */
   public static void setOmitEncoding(boolean omitEncoding) {
      // The flag is forwarded as is, so true here prints the encoding.
      setPrintEncoding(omitEncoding);
   }

   public static void setPrintEncoding(boolean printEncoding) {
      outputter.setPrintEncoding(printEncoding);
   }

   public static void setPrintXMLDeclaration(boolean printXMLDeclaration) {
      outputter.setPrintXMLDeclaration(printXMLDeclaration);
   }

   private static SAXBuilder getSAXBuilder(final String parser, final boolean validation, final EntityResolver resolver, final DTDHandler dtd, final ErrorHandler error) {
      String actParser = parser;
      // A null or empty parser name falls back to the Xerces SAX parser.
      if (actParser == null || actParser.length() == 0)
         actParser = DEFAULT_SAX_PARSER;
      SAXBuilder saxBuilder = new SAXBuilder(actParser, validation);
      // External entities are switched off only when no resolver is given. With a resolver the
      // features keep their defaults and the resolver decides what each external entity yields.
      if (resolver != null)
         saxBuilder.setEntityResolver(resolver);
      else
         withoutExternalEntities(saxBuilder);
      if (dtd != null)
         saxBuilder.setDTDHandler(dtd);
      if (error != null)
         saxBuilder.setErrorHandler(error);
      return saxBuilder;
   }

   public static void setSAXParserClass(String parserClass) {
      // This overload always resets validation to false, even if it was on before.
      setSAXParserClass(parserClass, false);
   }

   public static void setSAXParserClass(String parserClass, boolean validation) {
      if (parserClass == null || parserClass.length() == 0)
      {
         parserClass = "org.apache.xerces.parsers.SAXParser";
      }
      // The builder is rebuilt only when the class name changes. Repeating the same name keeps the
      // existing builder and the handlers set on it.
      if (saxClass == null || !saxClass.equals(parserClass))
      {
         saxClass = parserClass;
         // The new builder has external entities off. Validation is applied to it afterwards by
         // setSAXValidation.
         sax = withoutExternalEntities(new SAXBuilder(saxClass));
      }
      setSAXValidation(validation);
   }

   public static String getSAXParserClass() {
      return saxClass;
   }

   public static void setSAXValidation(boolean validation) {
      saxValidation = validation;
      // During static initialisation sax may still be null. In that case only the flag is
      // recorded.
      if (sax != null)
         sax.setValidation(validation);
   }

   public static boolean getSAXValidation() {
      return saxValidation;
   }

   public  static void useSAX() {
      useSAX = true;
   }

   public static boolean isSAXUsed() {
      return useSAX;
   }

   /**
    * Parser is given as "class#id", the id part optional. The first adapter matches if its parser
    * class text equals the class part and either both ids are empty or they are equal. For
    * "org.apache.xerces.parsers.DOMParser#xerces" the class part is
    * "org.apache.xerces.parsers.DOMParser" and the id is "xerces". Returns that adapter's class
    * text, or null for a null parser, absent mappings or no match.
    */
   public static String lookupDOMAdapter(BxProperty bxProperty, String parser) {
      if (parser == null)
      {
         return null;
      }
      String referingParserClass = null;
      String referingParserJar = null;
      String actualParser = parser;
      // Parser is given as "class#id"; the id part is optional
      int n = actualParser.lastIndexOf('#');
      // lastIndexOf splits at the final '#', so "a#b#c" gives class "a#b" and id "c". A trailing
      // '#' gives an empty id, which matches like no id at all.
      if (n != -1)
      {
         referingParserClass = actualParser.substring(0, n);
         referingParserJar = actualParser.substring(n+1);
      }
      else
      {
         referingParserClass = actualParser;
      }

      DomMappings mappings = bxProperty.getDomMappings();

      if (mappings == null)
         return null;

      for (Iterator it = mappings.getAdapterList().iterator(); it.hasNext(); )
      {
         Adapter adapter = (Adapter)it.next();
         String parserClass = adapter.getParserClassText();
         // getParserClass() must not be null for any adapter in the list, or the loop stops with
         // an exception.
         String parserId = adapter.getParserClass().getId();

         if (parserClass != null && parserClass.equals(referingParserClass))
         {
            if ((parserId == null || parserId.length() == 0) && 
                  (referingParserJar == null || referingParserJar.length() == 0))
            {
               return adapter.getAdapterClassText();
            }
            else if (parserId != null && referingParserJar != null && parserId.equals(referingParserJar))
            {
               return adapter.getAdapterClassText();
            }
         }
      }
      return null;
   }

   public static String lookupDOMAdapter(String parser) {
      BxProperty bxProperty = getBxProperty();
      return lookupDOMAdapter(bxProperty, parser);
   }

   private static SAXBuilder getDOMBuilder() {
      // Returns a new SAX builder with JDOM's default parser on every call.
      return withoutExternalEntities(new SAXBuilder());
   }

   public static void setDOMParserClass(String parser) {
      setDOMParserClass(parser, domValidation);
   }

   public static void setDOMParserClass(String parser, boolean validation) {
      throw new RuntimeException("Not implemented.");
   }

   public static String getDOMParserClass() {
      return domClass;
   }

   public static void setDOMValidation(boolean validation) {
      // Before a DOM parser class is set, only the flag is stored. Afterwards the parser is
      // reconfigured through setDOMParserClass.
      if (domClass == null)
         domValidation = validation;
      else setDOMParserClass(domClass, validation);
   }

   public static boolean getDOMValidation() {
      return domValidation;
   }

   public  static void useDOM() {
      useSAX = false;
   }

   public static boolean isDOMUsed() {
      return !useSAX;
   }

   public static void setValidation(boolean validation) {
      // Applies only to the mode selected now. Switching modes later does not carry the setting
      // over.
      if (useSAX)
         setSAXValidation(validation);
      else setDOMValidation(validation);
   }

   public static boolean getValidation() {
      return (useSAX ? getSAXValidation() : getDOMValidation());
   }

   /**
    * Loaded once and cached. The file named by Generator is read if it exists. A missing file or a
    * null unmarshal result falls back to the generator's default property set.
    */
   public static BxProperty getBxProperty() {
      if (bxPro != null)
         return bxPro;

      File bxProFile = Generator.getBxProFile();
      if (bxProFile.exists() == true)
         bxPro = BxProperty.unmarshal(bxProFile);
      if (bxPro == null)
         bxPro = Generator.createDefaultBxProperty();
      return bxPro;
   }

}
