#!/usr/bin/env python3
"""Keeps the processor output that the sources hold away from kapt, then drops the generated copies.

The first commit holds some classes that Hilt, Dagger and Room would generate (Hilt_*, *_Factory, *Module_*Factory,
*_HiltModules, *_Impl, ...). Within kapt, javac refuses a class that the sources hold and a processor
writes again ("duplicate class"), so before kapt they are moved out of the sources (hide); after kapt
they are moved back and the generated copy of each is removed before kotlinc and javac run, so that the
committed ones are built and no class stands twice.
Usage: drop_duplicates.py hide <sources> <held>
       drop_duplicates.py <sources> <generated> <held>
"""
import os, re, shutil, sys

OUTPUT = re.compile(r'^(Hilt_\w+|\w+_(GeneratedInjector|HiltModules|MembersInjector|Factory|Impl)|\w+Module_\w+Factory)\.java$')

def move(src_root, dst_root, pick):
    moved = 0
    for r, _, fs in os.walk(src_root):
        for f in fs:
            if pick(f):
                dst = os.path.join(dst_root, os.path.relpath(os.path.join(r, f), src_root))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.move(os.path.join(r, f), dst)
                moved += 1
    return moved

if sys.argv[1] == 'hide':
    sources, held = sys.argv[2:4]
    shutil.rmtree(held, ignore_errors=True)
    print('drop_duplicates: %d committed classes kept from kapt' % move(sources, held, OUTPUT.match))
    sys.exit()

sources, generated, held = sys.argv[1:4]
if os.path.isdir(held):
    move(held, sources, lambda f: True)
held = {os.path.splitext(os.path.relpath(os.path.join(r, f), sources))[0]
        for r, _, fs in os.walk(sources) for f in fs if f.endswith(('.java', '.kt'))}
dropped = 0
for r, _, fs in os.walk(generated):
    for f in fs:
        p = os.path.join(r, f)
        if f.endswith('.java') and os.path.splitext(os.path.relpath(p, generated))[0] in held:
            os.remove(p)
            dropped += 1
print('drop_duplicates: %d generated classes the sources already hold' % dropped)
