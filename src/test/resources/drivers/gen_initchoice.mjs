// Drives the machine generated from models/gen_initchoice.xml; argument: the generated file (.js
// or .mjs); the action code works on globals; exit status = number of failed checks.
const mod = await import("./" + process.argv[2]);
const { Machine, Events } = mod.default ?? mod;
Object.assign(globalThis, { x: 1, init: 0, ca: 0, na: 0, n1: 0, n12: 0 });
let fails = 0;

function check(ok, what) {
    if (!ok) { console.log("failed: " + what); fails++; }
}

const m = new Machine();
m.initialize();
check(m.isInA11() && init === 1 && ca === 1 && na === 1 && n1 === 1, "initial choice");
m.processEvent(Events.e1);
check(m.isInA12() && n12 === 1, "e1");
m.processEvent(Events.eOut);
check(m.isInB(), "eOut");
m.processEvent(Events.eBack);
check(m.isInA12() && na === 2 && n1 === 2 && n12 === 2, "deep history");
x = 0;
const m2 = new Machine();
m2.initialize();
check(m2.isInB() && init === 2 && ca === 1, "initial choice else");
process.exit(fails);
