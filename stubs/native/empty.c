/* Stand-in for the maker's nelprender / neliveplayer libraries: the player loads them by name; all natives live in nelpengine.c. */
