#!/usr/bin/env python3
"""Drops the processor output (kapt) that the sources already hold.

The first commit holds some classes that Hilt, Dagger and Room would generate (Hilt_*, *_Factory,
*_HiltModules, *_Impl, ...); those committed ones are built, and the generated copy of each is removed
before kotlinc and javac run, so that no class stands twice.
Usage: drop_duplicates.py <sources> <generated>
"""
import os, sys

sources, generated = sys.argv[1:3]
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
