package elsano.sysmlv2model.payloads;

/**
 * This interface marks the content of the nodes
 * There are:
 *  1. ActionPayload
 *  2. SendPayload : associated with a send part
 *  3. AssignPayload : associated with an assign part
 *  4. IfPayload : for If Activities
 *  5. WhileUntilPayload
 *  6. LoopUntilPayload
 *  7. DecidePayload
 *  8. MergePayload
 *  9. DonePayload
 */
public interface NodePayload {
}
