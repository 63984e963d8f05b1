// Stand-in for part of the billing service graph, which is not rebuilt here: only the types and
// members that the graph's providers in src/main/java/unnamed name.
package unnamed;

public interface ServiceOutput {
}
