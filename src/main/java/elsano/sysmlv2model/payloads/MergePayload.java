/*
 * Adds no fields to NodePayload, so only its type distinguishes such a node.
 */
package elsano.sysmlv2model.payloads;

public class MergePayload implements NodePayload{

}
