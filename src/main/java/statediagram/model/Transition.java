package statediagram.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A transition of the state machine model. Source and target are state ids. It carries the
 * event (with the triggers it was read from), guard and action, plus the flags the parsers set
 * from the event prefixes and compartments.
 */
public class Transition {

    private final String id;
    private String source;
    private String target;
    private String event;
    private String eventEnum;
    private String trigger;
    private final List<String> triggers = new ArrayList<>();
    private boolean conditional;
    private boolean externallyDefined;
    private String guard;
    private String action;
    private boolean internal;
    private boolean pseudoTransition;
    private boolean startTransition;
    private String fromLayoutHint;
    private String toLayoutHint;
    private String note;

    public Transition(String id) {
        this.id = id;
    }

    /**
     * A copy of orig for one of its triggers: every field is copied, the event and the only
     * trigger become trigger, and the copy gets a new unique id.
     */
    public Transition(Transition orig, String trigger) {
        // A fresh random id keeps each copy distinct from the original and from other copies,
        // since choices and junctions record transitions by id.
        this.id = UUID.randomUUID().toString();
        this.source = orig.source;
        this.target = orig.target;
        // The event and the single trigger entry become the given name, while the trigger
        // reference is copied unchanged from orig.
        this.event = trigger;
        this.eventEnum = orig.eventEnum;
        this.trigger = orig.trigger;
        this.triggers.add(trigger);
        this.conditional = orig.conditional;
        this.externallyDefined = orig.externallyDefined;
        this.guard = orig.guard;
        this.action = orig.action;
        this.internal = orig.internal;
        this.pseudoTransition = orig.pseudoTransition;
        this.startTransition = orig.startTransition;
        this.fromLayoutHint = orig.fromLayoutHint;
        this.toLayoutHint = orig.toLayoutHint;
        this.note = orig.note;
    }

    public String getId() {
        return id;
    }

    /** The id of the source state. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The id of the target state. */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /** The name of the enumeration the event belongs to (SysML), may be null. */
    public String getEventEnum() {
        return eventEnum;
    }

    public void setEventEnum(String eventEnum) {
        this.eventEnum = eventEnum;
    }

    /** The reference (xmi id) of the trigger element of the event. */
    public String getTrigger() {
        return trigger;
    }

    public void setTrigger(String trigger) {
        this.trigger = trigger;
    }

    /** Adds a trigger name; the first one also becomes the event. */
    public void addTrigger(String name) {
        // Only a null event is replaced, so an event already set stays and later names only go
        // into the trigger list.
        if (event == null) {
            event = name;
        }
        triggers.add(name);
    }

    public int triggerCount() {
        return triggers.size();
    }

    public String getTriggerAt(int index) {
        // The index must lie in 0 to triggerCount() - 1; anything else throws
        // IndexOutOfBoundsException.
        return triggers.get(index);
    }

    /** Marks an event written with a '#' prefix: the event is a condition expression. */
    public void setConditional() {
        conditional = true;
    }

    public boolean isConditional() {
        return conditional;
    }

    /** Marks an event written with a '!' prefix: the event is defined outside the model. */
    public void setExternallyDefined() {
        externallyDefined = true;
    }

    public String getGuard() {
        return guard;
    }

    public void setGuard(String guard) {
        this.guard = guard;
    }

    public boolean hasGuard() {
        // An empty guard counts as no guard, both here and in toString.
        return guard != null && !guard.isEmpty();
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean hasAction() {
        // An empty action counts as no action, both here and in toString.
        return action != null && !action.isEmpty();
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    /** Marks a transition made from a state compartment; its action code is internal. */
    public void setPseudoTransition(boolean pseudoTransition) {
        this.pseudoTransition = pseudoTransition;
    }

    /** True for internal transitions and pseudo-transitions: no state is left or entered. */
    public boolean isInnerTransition() {
        return internal || pseudoTransition;
    }

    public boolean isSelfTransition() {
        // A null source is never a self-transition; a set source with a null target gives false.
        return source != null && source.equals(target);
    }

    /** True when the source is an initial pseudostate; set by the StateMachineBuilder. */
    public boolean isStartTransition() {
        return startTransition;
    }

    public void setStartTransition(boolean startTransition) {
        this.startTransition = startTransition;
    }

    public void setFromLayoutHint(String fromLayoutHint) {
        this.fromLayoutHint = fromLayoutHint;
    }

    public void setToLayoutHint(String toLayoutHint) {
        this.toLayoutHint = toLayoutHint;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** Prints the transition for debugging. */
    public void print() {
        System.out.println("Transition " + id);
        System.out.println("  source:  " + source);
        System.out.println("  target:  " + target);
        // The trigger list is printed only when there is more than one trigger, since a single
        // trigger equals the event.
        System.out.println("  event:   " + event + (triggers.size() > 1 ? " " + triggers : ""));
        System.out.println("  guard:   " + guard);
        System.out.println("  action:  " + action);
        // This uses the same test as isInnerTransition, so pseudo-transitions also print
        // "internal".
        if (internal || pseudoTransition) {
            System.out.println("  internal");
        }
    }

    @Override
    public String toString() {
        // A null event prints as empty, so "A -> B :  [g] / a" has no event text.
        return source + " -> " + target + " : " + (event != null ? event : "")
                + (hasGuard() ? " [" + guard + "]" : "") + (hasAction() ? " / " + action : "");
    }
}
