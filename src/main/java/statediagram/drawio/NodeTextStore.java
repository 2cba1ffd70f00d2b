/*
 * Keeps free text elements by id and returns the cleaned value of the first one, in HashMap order,
 * whose parent attribute equals the given id; an empty string means no such element with a value
 * exists.
 */
package statediagram.drawio;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

import text.TextUtils;

public class NodeTextStore {
	public Map<String, Element> textNodes = new HashMap<>();

	public String getTextByParent(String parentId) {
		String result = "";
		for (String key : textNodes.keySet()) {
			Element comment = textNodes.get(key);
			String parent = comment.getAttributeValue("parent");
			if (parent!=null && parent.equals(parentId)) {
				String rawText = comment.getAttributeValue("value");
				if (rawText != null) {
					result = TextUtils.decodeHtmlEntities(rawText).replace("<br>", "\n").replace("<p>", "").replace("</p>", "");
					break;
				}
			}
		}
		return result;
	}
}
