package com.torsavio.sync.glue.configurator;

import com.torsavio.syncml.sdk.datacodecs.ContentCodecFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The content codec of ConfigurationService: a contact's name and phone numbers as vCard 2.1
 * text, and back. The form does not depend on the device, so the service is not kept.
 */
class ConfigurationService$1 implements ContentCodecFactory {

    ConfigurationService$1(ConfigurationService service) {
    }

    public String encode(String[] fields) {
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
        card.append("FN:").append(fields[0] == null ? "" : fields[0]).append("\r\n");
        for (int i = 1; i < fields.length; i++) {
            card.append("TEL:").append(fields[i]).append("\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }

    public String[] decode(String content) {
        List<String> fields = new ArrayList<String>();
        fields.add("");
        for (String line : content.split("\r?\n")) {
            if (line.startsWith("FN:")) {
                fields.set(0, line.substring(3));
            } else if (line.startsWith("TEL:")) {
                fields.add(line.substring(4));
            }
        }
        return fields.toArray(new String[fields.size()]);
    }
}
