// Drives the machine generated from models/gen_machine.xml; argument: the generated file (.js or
// .mjs); the action code works on globals; exit status = number of failed checks.
const mod = await import("./" + process.argv[2]);
const { Machine, States, Events } = mod.default ?? mod;
Object.assign(globalThis, { x: 0, ent: 0, ext: 0, w: 0, p: 0, a: 0, b: 0 });
let fails = 0;

function check(ok, what) {
    if (!ok) { console.log("failed: " + what); fails++; }
}

const m = new Machine();
m.initialize();
check(m.isInRun() && ent === 1, "initial state");
m.processEvent(Events.evPause);
check(m.isInWait() && w === 1, "evPause");
x = 0;
m.processEvent(Events.evResume);
check(m.isInWait(), "guard false");
x = 10;
m.processEvent(Events.evGo);
check(m.isInPar() && m.isInA1() && m.isInB1() && ext === 1 && p === 1 && x === 0, "choice into the regions");
check(m.processEvent(Events.evA) === 1, "region event consumed");
m.processEvent(Events.evB);
check(a === 1 && b === 1 && m.isInPar(), "region events");
check(m.processEvent(Events.evPause) === 0 && m.isInPar(), "event not consumed");
m.processEvent(Events.evBack);
check(m.isInWait() && ent === 2 && w === 2, "history");
x = 3;
m.processEvent(Events.evResume);
check(m.isInRun() && x === 2, "guard true");
m.processEvent(Events.evGo);
check(m.isInWait() && ext === 2 && ent === 3 && w === 3, "choice else");
check(m.getInnermostActiveState() === States.Wait, "innermost state");
process.exit(fails);
