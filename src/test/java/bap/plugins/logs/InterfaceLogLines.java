package bap.plugins.logs;

import static org.junit.jupiter.api.Assertions.fail;

import org.json.JSONObject;
import org.springframework.boot.test.system.CapturedOutput;

/**
 * Reads the JSON lines that dataInterfaceLogger wrote to the captured console.
 */
public class InterfaceLogLines {

    /**
     * The last dataInterfaceLogger line that contains the given text, as JSON.
     */
    public static JSONObject last(CapturedOutput output, String text) {
        String found = null;
        for (String line : output.getOut().split("\n")) {
            if (line.contains(" dataInterfaceLogger ") && line.contains(text)) {
                found = line;
            }
        }
        if (found == null) {
            fail("no dataInterfaceLogger line with " + text);
        }
        return new JSONObject(found.substring(found.indexOf(" : {") + 3));
    }
}
