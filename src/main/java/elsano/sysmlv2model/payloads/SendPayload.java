/*
 * Holds a send node's type and send-action text, both null until set.
 */
package elsano.sysmlv2model.payloads;

public final class SendPayload  implements NodePayload{
    public String  type = null;
    public String sendActionText = null;
}
