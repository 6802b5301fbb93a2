/*
 * Stand-in for the Verovio toolkit inside the native library klgverovio-lib: renders one MusicXML file
 * (as MusicXmlMaker writes it) with the npm package verovio and prints, for stubs/jni/klgverovio.c:
 *   Q <MIDI queue JSON: MidiObject{on, off, qstamp, tempo, tstamp}>
 *   N <note id> <MidiElement JSON{pitch, unpitch, volume, instrumentType, time, duration}>   one per note
 *   T <tstamp> <PlayElement JSON>   one per queue entry: the measure and notes playing from then on
 *   S
 *   <the SVG pages, one after another>
 * Usage: node render.js <musicxml file> [<options JSON>]
 */
const fs = require('fs');
const verovio = require('verovio');

const attr = (tag, name) => (new RegExp(`\\b${name}="([^"]*)"`).exec(tag) || [])[1];

verovio.module.onRuntimeInitialized = () => {
    verovio.enableLog(verovio.LOG_ERROR);
    const tk = new verovio.toolkit();

    // The app's options, where verovio has them, kept within verovio's bounds (the app asks for unit 4).
    const known = {};
    for (const group of Object.values(tk.getAvailableOptions().groups)) Object.assign(known, group.options);
    const options = {};
    for (const [key, value] of Object.entries(JSON.parse(process.argv[3] || '{}'))) {
        const o = known[key];
        if (o) options[key] = typeof value === 'number' && 'min' in o ? Math.min(Math.max(value, o.min), o.max) : value;
    }
    tk.setOptions(options);

    // Each note gets an id verovio keeps; what verovio does not read (the instrument's instrumentType
    // and midi-unpitched attributes, the note's <volume>) is taken from the MusicXML here.
    const notes = {};
    let count = 0;
    const xml = fs.readFileSync(process.argv[2], 'utf8').replace(/<note(\s[^>]*)?>([\s\S]*?)<\/note>/g, (all, attrs, body) => {
        const id = 'n' + count++;
        const instrument = (/<instrument\b[^>]*>/.exec(body) || [''])[0];
        notes[id] = {
            unpitch: attr(instrument, 'midi-unpitched') || '',
            volume: (/<volume>\s*([^<\s]*)/.exec(body) || [])[1] || '100',
            instrumentType: parseInt(attr(instrument, 'instrumentType') || '21', 10),
        };
        return `<note id="${id}"${attrs || ''}>${body}</note>`;
    });
    if (!tk.loadData(xml)) process.exit(1);

    // Pages, and each measure's staff box in page units (the SVG's inner units are 10 / scale% of those).
    const f = tk.getOptions().scale / 1000;
    const pages = [], measures = {};
    for (let p = 1; p <= tk.getPageCount(); p++) {
        const svg = tk.renderToSVG(p);
        pages.push(svg);
        const pageHeight = Math.round(/class="definition-scale"[^>]*viewBox="0 0 [\d.]+ ([\d.]+)"/.exec(svg)[1] * f);
        const [, tx, ty] = /class="page-margin" transform="translate\((-?[\d.]+), (-?[\d.]+)\)"/.exec(svg).map(Number);
        for (const chunk of svg.split(/(?=<g id="[^"]+" class="measure">)/).slice(1)) {
            const staff = /class="staff">\s*(?:<g [^>]*bounding-box">[\s\S]*?<\/g>\s*)?((?:<path d="M[^"]*"[^>]*\/>\s*)+)/.exec(chunk);
            if (!staff) continue;
            const lines = [...staff[1].matchAll(/M(-?[\d.]+) (-?[\d.]+) L(-?[\d.]+)/g)].map(m => m.slice(1).map(Number));
            const top = lines[0], bottom = lines[lines.length - 1];
            measures[/<g id="([^"]+)"/.exec(chunk)[1]] = {
                page: p, pageHeight, x: Math.round((top[0] + tx) * f), y: Math.round((top[1] + ty) * f),
                width: Math.round((top[2] - top[0]) * f), height: Math.round((bottom[1] - top[1]) * f),
            };
        }
    }

    const timemap = tk.renderToTimemap({ includeMeasures: true });
    const out = ['Q ' + JSON.stringify(timemap, ['on', 'off', 'qstamp', 'tempo', 'tstamp'])];
    for (const entry of timemap) {
        for (const id of entry.on || []) {
            const midi = tk.getMIDIValuesForElement(id);
            out.push(`N ${id} ` + JSON.stringify({ pitch: String(midi.pitch), ...notes[id], time: midi.time, duration: midi.duration }));
        }
    }
    // Measure start times, then for each entry what sounds until the next one (verovio counts both
    // ends of a note as sounding, so it is asked in the middle).
    const starts = timemap.filter(e => e.measureOn).map(e => [e.measureOn, e.tstamp]);
    let mid = null;
    timemap.forEach((entry, i) => {
        const next = timemap[i + 1];
        const at = tk.getElementsAtTime(next ? (entry.tstamp + next.tstamp) / 2 : entry.tstamp);
        mid = at.measure || mid;
        const m = measures[mid], k = starts.findIndex(s => s[0] === mid);
        if (!m) return;
        const begin = starts[k][1], end = k + 1 < starts.length ? starts[k + 1][1] : timemap[timemap.length - 1].tstamp;
        out.push(`T ${entry.tstamp} ` + JSON.stringify({
            mid, page: String(m.page), pageHeight: String(m.pageHeight), measureY: String(m.y),
            beforeTime: String(Math.round(begin)), measureWidth: String(m.width), measureHeight: String(m.height),
            measureX: String(m.x), notes: at.notes || [], measureDuration: String(Math.round(end - begin)),
        }));
    });
    process.stdout.write(out.join('\n') + '\nS\n' + pages.join('\n'));
};
