package com.fasterxml.aalto;

import com.fasterxml.aalto.impl.IoStreamException;
import com.fasterxml.aalto.in.ReaderConfig;

import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;

import o.b.a.b;
import o.b.a.h_2;
import o.b.a.m.a;
import o.b.a.m.c_2;
import o.b.a.m.d_2;
import o.b.a.m.e_2;
import o.b.a.o.g_2;

import org.apache.poi.javax.xml.namespace.NamespaceContext;
import org.apache.poi.javax.xml.namespace.QName;
import org.apache.poi.javax.xml.stream.XMLStreamException;

/**
 * Contract for reader used with non-blocking (asynchronous) xml parsing.
 */
public interface AsyncXMLStreamReader<F extends AsyncInputFeeder>
    extends h_2 {

    /**
     * Event code reported when the input fed so far does not complete
     * the next event.
     */
    public final static int EVENT_INCOMPLETE = 257;

    /**
     * Method to close underlying input sources and release allocated
     * buffers.
     */
    public void closeCompletely();

    /**
     * Method for accessing input feeder for async reader
     *
     * @return Input feeder of this reader
     */
    public F getInputFeeder();

    /*
    ///////////////////////////////////////////////////////////////////////
    // Getters for basic access to information about current event
    ///////////////////////////////////////////////////////////////////////
     */

    public int getDepth();

    /**
     * The location, name, attribute and DTD getters return this reader's own types and are not
     * declared in the StAX interfaces.
     */
    public o.b.a.c_2 getLocationInfo();

    public String getPrefixedName();

    public o.b.a.a getAttributeInfo();

    /**
     * Redeclared from h_2 with the narrower return type b.
     */
    @Override
    public b getDTDInfo();

    /**
     * Only a boolean flag; whether the element had any content is not reported here.
     */
    public boolean isEmptyElement();

    /*
    ///////////////////////////////////////////////////////////////////////
    // Configuration access
    ///////////////////////////////////////////////////////////////////////
     */

    @Override
    public NamespaceContext getNonTransientNamespaceContext();

    /**
     * Deprecated; isPropertySupported and setProperty are the property-based counterparts.
     */
    @Deprecated
    public Object getFeature(String name);

    /**
     * Method to check whether or not given property is supported
     * by this reader instance.
     */
    @Override
    public boolean isPropertySupported(String name);

    /**
     * Deprecated; the value is passed as a plain Object, so its type is not checked here.
     */
    @Deprecated
    public void setFeature(String name, Object value);

    /**
     * The boolean result reports the outcome, so callers should check it rather than assume the
     * value was applied.
     */
    @Override
    public boolean setProperty(String name, Object value);

    /**
     * Returns the configuration object itself, not a snapshot of its settings.
     */
    public ReaderConfig getConfig();

    /*
    ///////////////////////////////////////////////////////////////////////
    // Validation
    ///////////////////////////////////////////////////////////////////////
     */

    public o.b.a.o.c_2 setValidationProblemHandler(o.b.a.o.c_2 h);

    /**
     * Both stopValidatingAgainst overloads return the same o.b.a.o.h_2 type that validateAgainst
     * returns, so either that result or the g_2 schema can be used to stop.
     */
    public o.b.a.o.h_2 validateAgainst(g_2 schema);

    public o.b.a.o.h_2 stopValidatingAgainst(o.b.a.o.h_2 validator);

    public o.b.a.o.h_2 stopValidatingAgainst(g_2 schema);

    /*
    ///////////////////////////////////////////////////////////////////////
    // Public API, traversal
    ///////////////////////////////////////////////////////////////////////
     */

    public void skipElement();

    /*
    ///////////////////////////////////////////////////////////////////////
    // Public API, attribute access
    ///////////////////////////////////////////////////////////////////////
     */

    public int getAttributeIndex(String nsURI, String localName);

    /*
    ///////////////////////////////////////////////////////////////////////
    // Typed attribute access
    ///////////////////////////////////////////////////////////////////////
     */

    public void getAttributeAs(int index, d_2 type) throws e_2;

    /**
     * Typed attribute getters use the attribute index that getAttributeIndex returns, and report
     * conversion failures by throwing e_2.
     */
    public boolean getAttributeAsBoolean(int index) throws e_2;

    public int getAttributeAsInt(int index) throws e_2;

    public long getAttributeAsLong(int index) throws e_2;

    public float getAttributeAsFloat(int index) throws e_2;

    public double getAttributeAsDouble(int index) throws e_2;

    public BigInteger getAttributeAsInteger(int index) throws e_2;

    public BigDecimal getAttributeAsDecimal(int index) throws e_2;

    public QName getAttributeAsQName(int index) throws e_2;

    public byte[] getAttributeAsBinary(int index) throws e_2;

    /**
     * Same as the single-argument form, but with the b64variant argument passed explicitly.
     */
    public byte[] getAttributeAsBinary(int index, a b64variant)
        throws e_2;

    public int getAttributeAsArray(int index, c_2 type)
        throws e_2;

    /**
     * The primitive array forms return a new array; getAttributeAsArray takes the c_2 type instead
     * and returns an int.
     */
    public int[] getAttributeAsIntArray(int index) throws e_2;

    public long[] getAttributeAsLongArray(int index) throws e_2;

    public float[] getAttributeAsFloatArray(int index) throws e_2;

    public double[] getAttributeAsDoubleArray(int index) throws e_2;

    /*
    ///////////////////////////////////////////////////////////////////////
    // Typed element access
    ///////////////////////////////////////////////////////////////////////
     */

    public void getElementAs(d_2 type)
        throws e_2;

    /**
     * The binary element getters declare the broader XMLStreamException, unlike the other element
     * getters, which only declare e_2.
     */
    public byte[] getElementAsBinary()
        throws XMLStreamException;

    public byte[] getElementAsBinary(a b64variant)
        throws XMLStreamException;

    public boolean getElementAsBoolean()
        throws e_2;

    public int getElementAsInt()
        throws e_2;

    public long getElementAsLong()
        throws e_2;

    public float getElementAsFloat()
        throws e_2;

    public double getElementAsDouble()
        throws e_2;

    public BigInteger getElementAsInteger()
        throws e_2;

    public BigDecimal getElementAsDecimal()
        throws e_2;

    public QName getElementAsQName()
        throws e_2;

    /**
     * @param dst Byte buffer into which decoded content is written
     * @param start Offset in buffer
     * @param maxLength
     */
    public int readElementAsBinary(byte[] dst, int start, int maxLength)
        throws XMLStreamException;

    /**
     * @param dst Byte buffer into which decoded content is written
     * @param start Offset in buffer
     * @param maxLength
     */
    public int readElementAsBinary(byte[] dst, int start, int maxLength, a b64variant)
        throws XMLStreamException;

    /**
     * The array readers take the same target, offset and length arguments as readElementAsBinary,
     * and return an int.
     */
    public int readElementAsIntArray(int[] value, int from, int length)
        throws XMLStreamException;

    public int readElementAsLongArray(long[] value, int from, int length)
        throws XMLStreamException;

    public int readElementAsFloatArray(float[] value, int from, int length)
        throws XMLStreamException;

    public int readElementAsDoubleArray(double[] value, int from, int length)
        throws XMLStreamException;

    /**
     * Unlike the readers above, no target array is passed; the c_2 argument receives the values.
     */
    public int readElementAsArray(c_2 type)
        throws XMLStreamException;

    /*
    ///////////////////////////////////////////////////////////////////////
    // Text access
    ///////////////////////////////////////////////////////////////////////
     */

    public int getText(Writer w, boolean preserveContents)
        throws IoStreamException;
}
