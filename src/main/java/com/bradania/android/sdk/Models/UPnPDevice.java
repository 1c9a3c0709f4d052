/*
 * Holds what is known about one UPnP device: the SSDP response header it sent and, after update,
 * the fields read from its XML description. The constructor pulls LOCATION, SERVER, USN and ST out
 * of the header text. update stores the raw XML and runs a pull parser that copies the device's
 * elements into fields. Description fields stay null until update runs, and a parse error is
 * swallowed, keeping whatever was read before it. toString joins all fields with "|" for logging.
 */
package com.bradania.android.sdk.Models;

import com.bradania.android.sdk.Public.EDebug;

import java.io.StringReader;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UPnPDevice {

    /**
     * Keys are upper-case with a trailing ": " because parseHeader searches an upper-cased header;
     * a header line with no space after its colon is not found.
     */
    private static String LOCATION_TEXT = "LOCATION: ";
    private static String SERVER_TEXT = "SERVER: ";
    private static String ST_TEXT = "ST: ";
    private static String USN_TEXT = "USN: ";
    private final static String LINE_END = "\n";

    private String mHostAddress;
    private String mHeader;
    private String mST;
    private String mUSN;
    private String mServer;
    private String mLocation;

    private String mFriendlyName;
    private String mDeviceType;
    private String mPresentationURL;
    private String mSerialNumber;
    private String mModelName;
    private String mModelNumber;
    private String mModelURL;
    private String mModelDescription;
    private String mManufacturer;
    private String mManufacturerURL;
    private String mUDN;
    private String mUPC;
    private String mXML;

    /**
     * headerFields must be non-null, since parseHeader upper-cases it. Absent keys yield "", so
     * the four header fields are never null after construction.
     */
    public UPnPDevice(String hostAddress, String headerFields) {
        mHeader = headerFields;
        mHostAddress = hostAddress;
        mLocation = parseHeader(headerFields, LOCATION_TEXT);
        mServer = parseHeader(headerFields, SERVER_TEXT);
        mUSN = parseHeader(headerFields, USN_TEXT);
        mST = parseHeader(headerFields, ST_TEXT);
    }

    /**
     * mXML is stored before parsing, so getDescriptionXML returns the input even when parsing
     * fails. Because the method is synchronized, two updates on one device run one after the
     * other.
     */
    public synchronized void update(String xml) {
        mXML = xml;
        xmlParse(xml);
    }

    @Override
    public String toString() {
        // BaseURL repeats mLocation; mHeader and mXML are not included.
        return "|FriendlyName=" + mFriendlyName
                + "|ModelName=" + mModelName
                + "|HostAddress=" + mHostAddress
                + "|Location=" + mLocation
                + "|Server=" + mServer
                + "|USN=" + mUSN
                + "|ST=" + mST
                + "|DeviceType=" + mDeviceType
                + "|PresentationURL=" + mPresentationURL
                + "|SerialNumber=" + mSerialNumber
                + "|ModelURL=" + mModelURL
                + "|ModelNumber=" + mModelNumber
                + "|ModelDescription=" + mModelDescription
                + "|Manufacturer=" + mManufacturer
                + "|ManufacturerURL=" + mManufacturerURL
                + "|BaseURL=" + mLocation
                + "|UDN=" + mUDN
                + "|UPC=" + mUPC;
    }

    // Returns the value of a header field (matched case-insensitively) up to the line end, or "" if absent.
    private static String parseHeader(String src, String cmp) {
        String value;
        // Locale.US keeps upper-casing independent of the device locale. Indexes found in the
        // upper-cased copy are used to cut from src, so the value keeps its original case.
        String upperSrc = src.toUpperCase(Locale.US);
        // indexOf finds only the first occurrence of the key.
        int start = upperSrc.indexOf(cmp), last;

        if (start != -1) {
            start += cmp.length();
            last = upperSrc.indexOf(LINE_END, start);
            // The last line may have no line end, and trim drops the "\r" of a CRLF ending.
            value = src.substring(start, last == -1 ? src.length() : last).trim();
        } else {
            value = "";
        }

        return value;
    }

    private void xmlParse(String xml) {
        // depth is a flag: 0 before the first device tag, 1 after.
        int event, depth = 0;

        try {
            // With namespace processing off, getName returns the raw tag name, prefix included.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(xml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {

                String name;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Only the device tag consults depth. Tags before the first device are
                        // copied too, and a repeated tag overwrites the earlier value.
                        if ("device".equals(name)) {
                            // Only the root device is read; stop at the first nested device.
                            if (depth != 0) {
                                // Setting END_DOCUMENT and continuing leaves the loop without
                                // calling next, and the log line still runs.
                                event = XmlPullParser.END_DOCUMENT;
                                continue;
                            } else {
                                depth = 1;
                            }
                        } else if ("deviceType".equals(name)) {
                            // nextText needs text-only content and moves to the END_TAG. A child
                            // element makes it throw, which ends parsing with the fields read so
                            // far.
                            mDeviceType = parser.nextText();
                        } else if ("presentationURL".equals(name)) {
                            mPresentationURL = parser.nextText();
                        } else if ("friendlyName".equals(name)) {
                            mFriendlyName = parser.nextText();
                        } else if ("manufacturer".equals(name)) {
                            mManufacturer = parser.nextText();
                        } else if ("manufacturerURL".equals(name)) {
                            mManufacturerURL = parser.nextText();
                        } else if ("modelDescription".equals(name)) {
                            mModelDescription = parser.nextText();
                        } else if ("modelName".equals(name)) {
                            mModelName = parser.nextText();
                        } else if ("modelNumber".equals(name)) {
                            mModelNumber = parser.nextText();
                        } else if ("modelURL".equals(name)) {
                            mModelURL = parser.nextText();
                        } else if ("serialNumber".equals(name)) {
                            mSerialNumber = parser.nextText();
                        } else if ("UDN".equals(name)) {
                            mUDN = parser.nextText();
                        } else if ("UPC".equals(name)) {
                            mUPC = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }

                event = parser.next();
            }

            // Reached only when parsing ends without an exception.
            EDebug.l(toString());

        } catch (Exception ignored) {
        }
    }

    public String getHostAddress() {
        return mHostAddress;
    }

    public String getHeader() {
        return mHeader;
    }

    public String getST() {
        return mST;
    }

    public String getUSN() {
        return mUSN;
    }

    public String getServer() {
        return mServer;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getDescriptionXML() {
        return mXML;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getPresentationURL() {
        return mPresentationURL;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getModelNumber() {
        return mModelNumber;
    }

    public String getModelURL() {
        return mModelURL;
    }

    public String getModelDescription() {
        return mModelDescription;
    }

    public String getManufacturer() {
        return mManufacturer;
    }

    public String getManufacturerURL() {
        return mManufacturerURL;
    }

    public String getUDN() {
        return mUDN;
    }

    public String getmUPC() {
        return mUPC;
    }

    /**
     * The only setter; it replaces the parsed UPC until the next update overwrites it.
     */
    public void setmUPC(String mUPC) {
        this.mUPC = mUPC;
    }
}
