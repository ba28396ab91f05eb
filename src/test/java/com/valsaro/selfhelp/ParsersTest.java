/*
 * Checks the parsers behind ESP replies and help layouts. It covers XML paths matched by local
 * name, unbilled-usage replies accepted only with a success status code, password-reset replies
 * read from JSON whose values sit in textNode objects, and layout lists that refer back by refId.
 * Each test feeds a literal reply straight to a static parser and asserts on the result or on the
 * DataException error code.
 */
package com.valsaro.selfhelp;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.ESP.PasswordResetParser;
import com.valsaro.selfhelp.data.ESP.UnbilledUsageParser;
import com.valsaro.selfhelp.data.model.PasswordResetData;
import com.valsaro.selfhelp.layout.XMLHandler;
import com.valsaro.selfhelp.layout.model.Layout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The ESP replies' rules: only a success status is read, anything broken is a server error. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void pathsMatchLocalNamesWhateverTheNamespacePrefix() throws Exception {
        XmlParser parser = new XmlParser("<ns:getUnbilledUsageResponse xmlns:ns=\"urn:esp\">"
                + "<ns:status><ns:statusCode>S</ns:statusCode></ns:status></ns:getUnbilledUsageResponse>");
        // The path names no prefix, yet it reaches ns:status, so matching goes by local name;
        // statusCode is then found among that node's children and its text read.
        NodeList status = parser.getNodesAt("getUnbilledUsageResponse/status");
        assertEquals("S", parser.getTextChild(parser.findChildNode(status, "statusCode")));
        // Passes only if the lower-case code s counts as success, since any DataException would
        // fail the test.
        UnbilledUsageParser.parse("<ns:getUnbilledUsageResponse xmlns:ns=\"urn:esp\">"
                + "<ns:status><ns:statusCode>s</ns:statusCode></ns:status></ns:getUnbilledUsageResponse>");
    }

    @Test
    public void brokenOrRefusedEspRepliesAreServerErrors() {
        // In turn: XML cut off mid-element, a refusal code E, a refusal under a different root
        // element, and a status with no statusCode.
        assertServerError("<getUnbilledUsageResponse><status>");
        assertServerError("<getUnbilledUsageResponse><status><statusCode>E</statusCode></status></getUnbilledUsageResponse>");
        assertServerError("<esBaseResponse><status><statusCode>E</statusCode></status></esBaseResponse>");
        assertServerError("<getUnbilledUsageResponse><status/></getUnbilledUsageResponse>");
    }

    @Test
    public void passwordResetStatusComesFromTheTextNodes() throws Exception {
        PasswordResetData data = new PasswordResetData("{\"zipCode\":\"98101\"}");
        PasswordResetParser.parsePasswordReset(reset("S", "FAILED_RESETSEXCEEDED"), data);
        assertEquals(1, data.getStatus());
        PasswordResetParser.parsePasswordReset(reset("S", "SUCCESS"), data);
        assertEquals(0, data.getStatus());
        try {
            PasswordResetParser.parsePasswordReset(reset("E", "SUCCESS"), data);
            fail();
        } catch (DataException e) {
            assertEquals(DataException.SERVER_ERROR, e.getErrorCode());
            // The refused reply still leaves status 2 on the data object when the exception comes
            // out.
            assertEquals(2, data.getStatus());
        }
    }

    @Test
    public void aHelpLayoutWithALinkBackToItsMainListLoads() throws Exception {
        Layout layout = XMLHandler.parseLayout(new ByteArrayInputStream(("<selfhelp_layout version=\"2.0\"><list id=\"main\">"
                + "<navlink text=\"Storage\"><list id=\"storage\"><navlink text=\"Main menu\"><list refId=\"main\"/>"
                + "</navlink></list></navlink></list></selfhelp_layout>").getBytes(StandardCharsets.UTF_8)));
        // The first child of storage is the Main menu navlink, and its first child is the refId
        // list, which reports the id main it points back to.
        assertEquals("main", layout.getElementById("storage").getChild(0).getChild(0).getId());
    }

    private static String reset(String code, String status) {
        // Builds the reply shape the parser walks, where every leaf value is wrapped in an object
        // under textNode.
        return "{\"resetWebPasswordResponse\":{\"status\":{\"statusCode\":{\"textNode\":\"" + code + "\"}},"
                + "\"passwordResetStatus\":{\"textNode\":\"" + status + "\"}}}";
    }

    private static void assertServerError(String xml) {
        try {
            UnbilledUsageParser.parse(xml);
            // fail throws AssertionError, which the catch below does not take, so a reply that
            // parses cleanly fails the test with its XML as the message.
            fail(xml);
        } catch (DataException e) {
            assertEquals(xml, DataException.SERVER_ERROR, e.getErrorCode());
        }
    }
}
