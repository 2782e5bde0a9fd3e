/*
 * Checks the parsing rules behind the node list. AccelNodeList.parseNodeMap turns id, IP lines
 * into an IP-to-id map and gives null unless at least 8 lines are all valid. NodeList writes and
 * reads its version followed by the lines. Utils.isIpv4 and Utils.isDigits accept only strictly
 * formed input.
 */
package com.dalvolin.gamemaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NodeListRulesTest {

    static String lines(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            sb.append(i).append(", 10.0.0.").append(i).append('\n');
        }
        return sb.toString();
    }

    private static Map parse(String text) {
        return AccelNodeList.parseNodeMap(new BufferedReader(new StringReader(text)));
    }

    @Test
    public void parseNodeMapNeedsEightValidLines() {
        Map map = parse(lines(8));
        assertEquals(8, map.size());
        assertEquals("3", map.get("10.0.0.3"));
        // Seven lines are too few, and one bad line among valid ones also gives null: an octet of
        // 256, a non-digit id or a line with no IP.
        assertNull(parse(lines(7)));
        assertNull(parse(lines(8) + "9,10.0.0.256\n"));
        assertNull(parse(lines(8) + "x9,10.0.0.9\n"));
        assertNull(parse(lines(8) + "9\n"));
    }

    @Test
    public void nodeListWriteThenReadGivesTheSameList() throws Exception {
        NodeList list = new NodeList(42, parse(lines(9)));
        StringWriter out = new StringWriter();
        list.write(out);

        NodeList back = NodeList.read(new BufferedReader(new StringReader(out.toString())));
        assertEquals(42, back.version);
        assertEquals(list.nodes, back.nodes);
        // read gives null for fewer than 8 node lines and for a version that is not all digits.
        assertNull(NodeList.read(new BufferedReader(new StringReader("42\n" + lines(3)))));
        assertNull(NodeList.read(new BufferedReader(new StringReader("v42\n" + lines(9)))));
    }

    @Test
    public void ipv4AndDigitsAtTheirEdges() {
        assertTrue(Utils.isIpv4("0.0.0.0"));
        assertTrue(Utils.isIpv4("255.255.255.255"));
        // Each octet must be 0 to 255, with exactly four octets, none empty, no trailing dot,
        // digits only; null is false.
        assertFalse(Utils.isIpv4("256.1.1.1"));
        assertFalse(Utils.isIpv4("1.1.1"));
        assertFalse(Utils.isIpv4("1.1.1.1.1"));
        assertFalse(Utils.isIpv4("1..1.1"));
        assertFalse(Utils.isIpv4("1.1.1.1."));
        assertFalse(Utils.isIpv4("1.1.1.a"));
        assertFalse(Utils.isIpv4(null));
        assertTrue(Utils.isDigits("0123456789"));
        // isDigits rejects empty and null, and any sign or letter fails it.
        assertFalse(Utils.isDigits(""));
        assertFalse(Utils.isDigits(null));
        assertFalse(Utils.isDigits("12a"));
        assertFalse(Utils.isDigits("-1"));
    }

}
