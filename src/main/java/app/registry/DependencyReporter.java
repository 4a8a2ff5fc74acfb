/*
 * Builds a space-separated key/value description from the ArtifactCoordinate set injected through
 * the component that component() registers. Each describe call also appends the current entries of
 * the ArtifactRegistry singleton.
 */
package app.registry;

import java.util.Iterator;
import java.util.Set;

import s8.c_2;
import s8.e_2;
import s8.r_2;

public class DependencyReporter implements DependencyDescriber {

    private final String description;
    private final ArtifactRegistry source;

    DependencyReporter(Set<ArtifactCoordinate> deps, ArtifactRegistry source) {
        // The injected set is joined once, here, while the registry entries are joined on every
        // describe call, so later additions to the registry still show up.
        this.description = joinEntries(deps);
        this.source = source;
    }

    public static c_2<DependencyDescriber> component() {
        return c_2.c(DependencyDescriber.class)
                .b(r_2.m(ArtifactCoordinate.class))
                .e(r -> createInstance(r))
                .c();
    }

    private static DependencyDescriber createInstance(e_2 r) {
        Set<ArtifactCoordinate> deps = r.f(ArtifactCoordinate.class);
        return new DependencyReporter(deps, ArtifactRegistry.getInstance());
    }

    /**
     * Example: entries (a, 1) and (b, 2) give "a/1 b/2"; an empty set gives an empty string.
     */
    private static String joinEntries(Set<ArtifactCoordinate> deps) {
        StringBuilder sb = new StringBuilder();
        Iterator<ArtifactCoordinate> iter = deps.iterator();
        while (iter.hasNext()) {
            ArtifactCoordinate entry = iter.next();
            sb.append(entry.getKey()).append('/').append(entry.getValue());
            if (iter.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String describe() {
        if (source.getEntries().isEmpty()) {
            return description;
        } else {
            return description + " " + joinEntries(source.getEntries());
        }
    }

}
