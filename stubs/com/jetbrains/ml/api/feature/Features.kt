// Stand-in for the ML feature API: declared features, their values, filters, and extractors that find
// the declarations a property holds.
package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

class FeatureDeclaration<T> private constructor(val name: String, val description: () -> String, private val values: Set<String>?) {
  fun with(value: T): Feature {
    require(values == null || values.any { it == value }) { "$value is not a value of $name" }
    return Feature(this, value)
  }

  override fun toString(): String = name

  companion object {
    fun int(name: String, description: () -> String): FeatureDeclaration<Int> = FeatureDeclaration(name, description, null)
    fun boolean(name: String, description: () -> String): FeatureDeclaration<Boolean> = FeatureDeclaration(name, description, null)
    fun categorical(name: String, values: Set<String>, description: () -> String): FeatureDeclaration<String> =
      FeatureDeclaration(name, description, values)
  }
}

data class Feature(val declaration: FeatureDeclaration<*>, val value: Any?)

fun interface FeatureFilter {
  fun accept(declaration: FeatureDeclaration<*>): Boolean
}

/** How the host computes a provider's features: [tolerateFailures] drops a provider that throws instead of failing. */
class FeatureComputationPolicy(val tolerateFailures: Boolean, val cacheable: Boolean)

fun interface FeatureDeclarationsExtractor {
  /** The declarations a property of class [type] holding [value] gives, or null when this extractor does not read it. */
  fun extract(type: KClass<*>, value: Any?): List<FeatureDeclaration<*>>?

  companion object {
    val ofProperty = FeatureDeclarationsExtractor { type, value -> if (type == FeatureDeclaration::class) listOf(value as FeatureDeclaration<*>) else null }
    val ofIterable = FeatureDeclarationsExtractor { type, value ->
      if (type.isSubclassOf(Iterable::class)) (value as Iterable<*>).map { it as FeatureDeclaration<*> } else null
    }
    val ofMapValues = FeatureDeclarationsExtractor { type, value ->
      if (type.isSubclassOf(Map::class)) (value as Map<*, *>).values.map { it as FeatureDeclaration<*> } else null
    }
  }
}
