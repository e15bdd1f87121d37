#!/usr/bin/env python3
"""Prints the flat, fully resolved <dependency> list that pom.xml holds between its
"deps:begin" and "deps:end" markers (shared/BUILD-NOTES.md: Gradle-made POMs do not
resolve under Maven). Walks the POMs of ROOTS, takes compile and runtime dependencies,
applies the version constraints of Gradle-made POMs and lets the highest version win.

  MAVEN_REPO=<repository url> python3 tools/deps.py > /tmp/deps.xml
"""
import os, re, sys, urllib.request, xml.etree.ElementTree as ET

ROOTS = """
org.jetbrains.kotlin:kotlin-stdlib:2.2.21
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.8.1
org.jetbrains.kotlinx:kotlinx-coroutines-rx2:1.8.1
androidx.core:core-ktx:1.13.1
androidx.appcompat:appcompat:1.7.0
com.google.android.material:material:1.12.0
androidx.activity:activity-ktx:1.9.3
androidx.activity:activity-compose:1.9.3
androidx.fragment:fragment-ktx:1.8.5
androidx.lifecycle:lifecycle-livedata-ktx:2.8.7
androidx.lifecycle:lifecycle-viewmodel-ktx:2.8.7
androidx.lifecycle:lifecycle-runtime-compose:2.8.7
androidx.lifecycle:lifecycle-process:2.8.7
androidx.recyclerview:recyclerview:1.3.2
androidx.constraintlayout:constraintlayout:2.1.4
androidx.drawerlayout:drawerlayout:1.2.0
androidx.viewpager2:viewpager2:1.1.0
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0
androidx.cardview:cardview:1.0.0
androidx.browser:browser:1.8.0
androidx.navigation:navigation-fragment:2.8.5
androidx.paging:paging-runtime:3.3.6
androidx.room:room-runtime:2.8.4
androidx.room:room-ktx:2.8.4
androidx.databinding:databinding-runtime:9.0.0
androidx.databinding:databinding-adapters:9.0.0
androidx.compose.foundation:foundation:1.6.5
androidx.compose.material3:material3:1.2.1
androidx.compose.material:material-ripple:1.6.2
androidx.compose.ui:ui:1.6.5
androidx.media3:media3-exoplayer:1.8.0
androidx.media3:media3-exoplayer-hls:1.8.0
androidx.media3:media3-ui:1.8.0
com.google.android.gms:play-services-cast-framework:21.2.0
com.google.android.play:review:2.0.1
com.google.dagger:hilt-android:2.57.2
io.sentry:sentry-android-core:7.22.5
com.airbnb.android:lottie:6.4.1
com.airbnb.android:lottie-compose:6.4.1
com.github.bumptech.glide:glide:4.16.0
com.github.bumptech.glide:compose:1.0.0-beta01
io.reactivex.rxjava2:rxjava:2.2.21
io.reactivex.rxjava2:rxandroid:2.1.1
com.squareup.okhttp3:okhttp:4.12.0
com.squareup.moshi:moshi-kotlin:1.15.1
joda-time:joda-time:2.12.7
org.jetbrains.kotlin:kotlin-parcelize-runtime:2.2.21
com.jakewharton.timber:timber:5.0.1
""".split()
# Gradle-style "strictly": the Compose generation the code calls, and groups whose newer
# versions a not-served request would otherwise pull in.
PINS = {"androidx.compose.ui": "1.6.5", "androidx.compose.runtime": "1.6.5", "androidx.compose.foundation": "1.6.5",
        "androidx.compose.animation": "1.6.5", "androidx.compose.material": "1.6.2", "androidx.compose.material3": "1.2.1",
        "androidx.lifecycle": "2.8.7", "androidx.core": "1.13.1", "androidx.navigation": "2.8.5",
        "androidx.activity": "1.9.3", "androidx.fragment": "1.8.5", "androidx.savedstate": "1.2.1",
        "androidx.collection": "1.4.5", "androidx.annotation": "1.8.2", "org.jetbrains.kotlinx": "1.8.1",
        "org.jetbrains.kotlin": "2.2.21", "androidx.paging": "3.4.0"}
REPO = os.environ.get("MAVEN_REPO", "").rstrip("/")
CACHE = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"
poms, served = {}, {}


def fetch(path):
    local = os.path.join(CACHE, path)
    if os.path.exists(local):
        return open(local, "rb").read()
    try:
        return urllib.request.urlopen(f"{REPO}/{path}").read()
    except Exception:
        return None


def versions(g, a):
    if (g, a) not in served:
        data = fetch(f"{g.replace('.', '/')}/{a}/maven-metadata.xml") if REPO else None
        served[(g, a)] = re.findall(rb"<version>([^<]+)</version>", data or b"")
        served[(g, a)] = [v.decode() for v in served[(g, a)]]
    return served[(g, a)]


def key(v):
    parts = re.split(r"[.\-]", v)
    return [(1, int(p), "") if p.isdigit() else (0, 0, p) for p in parts] + [(1, -1, "")]


def text(e, tag):
    t = e.find(NS + tag)
    return t.text.strip() if t is not None and t.text else None


def pom(g, a, v):
    if (g, a, v) in poms:
        return poms[(g, a, v)]
    data = fetch(f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom")
    if data is None:
        sys.exit(f"no POM for {g}:{a}:{v}")
    root = ET.fromstring(data)
    props, managed = {}, {}
    parent = root.find(NS + "parent")
    if parent is not None:
        pp = pom(text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version"))
        props.update(pp["props"]), managed.update(pp["managed"])
    props.update({"project.version": v, "pom.version": v, "project.groupId": g})
    for p in root.find(NS + "properties") or []:
        props[p.tag.replace(NS, "")] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    dm = root.find(NS + "dependencyManagement")
    for d in (dm.find(NS + "dependencies") if dm is not None else None) or []:
        dg, da, dv = sub(text(d, "groupId")), sub(text(d, "artifactId")), sub(text(d, "version"))
        if text(d, "scope") == "import":
            managed.update(pom(dg, da, dv)["managed"])
        else:
            managed[(dg, da)] = dv
    deps = []
    for d in root.find(NS + "dependencies") or []:
        scope = text(d, "scope") or "compile"
        if scope not in ("compile", "runtime") or text(d, "optional") == "true":
            continue
        dg, da = sub(text(d, "groupId")), sub(text(d, "artifactId"))
        dv = sub(text(d, "version")) or managed.get((dg, da))
        deps.append((dg, da, dv.strip("[]").split(",")[0]))
    gradle = b"published-with-gradle-metadata" in data
    poms[(g, a, v)] = {"props": props, "managed": managed, "deps": deps,
                       "constraints": managed if gradle else {},
                       "packaging": sub(text(root, "packaging")) or "jar"}
    return poms[(g, a, v)]


def resolve():
    chosen, constraints = {}, {}
    todo = [tuple(r.split(":")) for r in ROOTS]
    while todo:
        g, a, v = todo.pop()
        cur = chosen.get((g, a))
        want = max([v, constraints.get((g, a), v)], key=key)
        if cur and key(cur) >= key(want):
            continue
        ok = versions(g, a)
        pin = PINS.get(g)
        if pin and g == "org.jetbrains.kotlinx" and not a.startswith("kotlinx-coroutines"):
            pin = None
        if pin:
            want = max([s for s in ok if key(s) <= key(pin) and "-" not in s] or [pin], key=key)
        elif ok and want not in ok:
            higher = [s for s in ok if key(s) > key(want) and not re.search(r"alpha|beta|rc|dev", s, re.I)]
            print(f"<!-- {g}:{a}:{want} not served -->", file=sys.stderr)
            want = min(higher, key=key) if higher else max(ok, key=key)
        chosen[(g, a)] = want
        p = pom(g, a, want)
        for ca, cv in p["constraints"].items():
            if key(cv) > key(constraints.get(ca, "0")):
                constraints[ca] = cv
                if ca in chosen:
                    todo.append((*ca, cv))
        todo.extend(p["deps"])
    return chosen


chosen = resolve()
stubs = {(g, a) for (g, a), v in chosen.items()
         if any(dg == g and da in (a + "-android", a + "-jvm") for dg, da, _ in pom(g, a, v)["deps"])}
for (g, a), v in sorted(chosen.items()):
    if (g, a) in stubs or a.endswith("-desktop"):
        continue
    kind = pom(g, a, v)["packaging"]
    if kind == "pom":
        continue
    kind = "aar" if kind == "aar" else "jar"
    print(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
          + (f"<type>aar</type>" if kind == "aar" else "")
          + "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
