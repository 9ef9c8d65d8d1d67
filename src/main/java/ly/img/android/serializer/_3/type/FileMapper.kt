/*
 * Converts between loosely typed data (maps, lists, strings, numbers, booleans) and typed objects
 * using reflection, and resolves plain names to Android resource Uris. FileMapper keeps one
 * ObjectReader per class in a shared cache, and readFrom and writeFrom start that process at
 * PESDKFile. Each ObjectReader scans its class once when it is built. It records setter and getter
 * lambdas keyed by property name, plus the values a fresh instance holds by default. Reading feeds
 * map entries to the setters, which call readObject and nested readers recursively. Writing walks
 * the getters, calls writeObject recursively and leaves out values that equal the recorded
 * defaults.
 */
package ly.img.android.serializer._3.type

import android.net.Uri
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.Locale
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.utils.Trace
import ly.img.android.serializer._3._0._0.PESDKFile

/**
 * Values taken from the wildcard reader cache and from untyped maps are cast to generic types
 * without checks, so those warnings are suppressed.
 */
@Suppress("UNCHECKED_CAST")
object FileMapper {

    private val mapper = ObjectMapper()
    /**
     * Reader cache keyed by class, filled lazily by getReader and never cleared. Building a reader
     * runs reflection and creates instances, so the first lookup for a class costs the most.
     */
    private val reader = LinkedHashMap<Class<*>, ObjectReader<*>>()


    /**
     * Returns the cached reader or builds one and stores it, so every caller shares one reader per
     * class. The cast is unchecked because the map stores wildcard readers.
     */
    fun <T> getReader(clazz: Class<T>): ObjectReader<T> {
        var objectReader = reader[clazz]

        if (objectReader == null) {
            objectReader = mapper.reader(clazz)
            reader[clazz] = objectReader
        }

        return (objectReader as ObjectReader<T>)
    }


    /**
     * Uses readObjectMap, which prefers a static fromValue(Map) declared on PESDKFile and
     * otherwise creates an instance and applies each entry through its setter.
     */
    fun readFrom(map: Map<String, Any?>): PESDKFile {
        return getReader(PESDKFile::class.java).readObjectMap(map)
    }

    /**
     * The cast holds when writeObject takes its property-map path, which it does when PESDKFile is
     * not written as a string and has no writeRaw method.
     */
    fun writeFrom(obj: PESDKFile): Map<String, Any?> {
        return getReader(PESDKFile::class.java).writeObject(obj) as Map<String, Any?>
    }


    /**
     * Parses a value as android Uri. If the value has no scheme, this Method will try to find a matching Resource in android first.
     *
     * @param value url to parse as android Uri
     */
    fun parseUri(value: String): Uri {
        // A value without a scheme separator is treated as a resource name first. For example,
        // "my_icon" is looked up as a drawable, then as a raw resource, then with no type.
        return if (!value.contains("://")) {
            val appContext = IMGLY.getAppContext()
            val resources = appContext.resources
            var resId = resources.getIdentifier(value, "drawable", appContext.packageName)
            if (resId == 0) resId = resources.getIdentifier(value, "raw", appContext.packageName)
            // getIdentifier returns 0 when nothing matches. With a null type, the name must carry
            // its own type, as in "drawable/my_icon".
            if (resId == 0) resId = resources.getIdentifier(value, null, appContext.packageName)
            // If no resource matches, the plain string is still parsed, so relative paths and
            // unknown names pass through unchanged.
            if (resId != 0) Decoder.resourceToUri(resources, resId) else Uri.parse(value)
        } else Uri.parse(value)
    }


    /**
     * Only creates readers. Caching happens in getReader, so calling reader directly builds a
     * fresh, uncached reader each time.
     */
    class ObjectMapper {

        fun <T> reader(c: Class<T>): ObjectReader<T> = ObjectReader<T>(c)
    }


    /**
     * Holds the reflective read and write logic for one class. Its maps are filled in the
     * constructor and are only read afterwards.
     */
    class ObjectReader<T>(
            private val c: Class<T>
    ) {

        companion object {
            /**
             * Method names that readParsableTypes treats as factories. A method named parseRaw
             * also marks a class as having a raw parser.
             */
            private val PARSE_METHODS = arrayOf("parse", "forValue", "parseRaw")
            /**
             * Lowercased simple names of primitive and boxed number types. "integer" matches
             * java.lang.Integer, whose simple name lowercases to that.
             */
            private val PRIMITIVE_NAMES = arrayListOf(
                    "boolean",
                    "byte",
                    "short",
                    "long",
                    "char",
                    "int",
                    "integer",
                    "double",
                    "float"
            )

        }

        /**
         * Maps a property name to the value a freshly created instance holds for it. writeObject
         * uses it to leave out unchanged values.
         */
        private val valueDefaultMap = LinkedHashMap<String, Any?>()
        /**
         * Unconverted getter results, used to compare against defaults and to call writeRaw.
         * Properties dropped from the other maps keep their entries here.
         */
        private val valueRawGetMap = LinkedHashMap<String, (T) -> Any?>()
        /**
         * Getters that return the serialized form of a property: a string, a primitive value or a
         * nested map or list.
         */
        private val valueGetMap = LinkedHashMap<String, (T) -> Any?>()
        /**
         * Setters that convert an incoming raw value to the property type before assigning it.
         */
        private val valueSetMap = LinkedHashMap<String, (T, Any?) -> Unit>()
        private var hasParser = false
        private var hasWriter = false
        /**
         * Each setter lambda writes its context here before converting, so that exceptions and
         * logs name the property. Nested readers keep their own copy.
         */
        private var currentParseValueForErrors = "Unknown"

        /**
         * Primitives, boxed numbers, arrays and enums are converted directly by readObject and
         * writeObject, so scanning their members is skipped.
         */
        init {
            val s = c.simpleName.lowercase()
            val isAllowed = PRIMITIVE_NAMES.contains(s) ||
                            c.isArray                   ||
                            c.isPrimitive               ||
                            c.isEnum

            if (!isAllowed) init()
        }

        /**
         * Works in four passes: accessor methods, removal of one-sided properties, public mutable
         * fields, then default values taken from a new instance.
         */
        fun init() {
            c.methods.forEach {
                var isGet = false
                var isSet = false
                var name = it.name

                if (name == "parseRaw") hasParser = true
                if (name == "writeRaw") hasWriter = true

                if (name.startsWith("set")) {
                    isSet = true
                }

                if (name.startsWith("get")) {
                    isGet = true
                }

                if (isSet || isGet) {
                    // For example, "setScale" and "getScale" both map to "scale". Object.getClass
                    // becomes "class", which has no setter and is removed by the pruning step.
                    name = name.substring(3).replaceFirstChar { first -> first.lowercase(Locale.ROOT) }
                }

                // parseRaw keeps its own name because it does not start with "set", so readRaw can
                // find it under that key.
                if ((isSet || name == "parseRaw") && it.parameterTypes.size == 1) {
                    val parameterType: Class<*> = it.parameterTypes[0]
                    if (!parameterType.isPrimitive && !PRIMITIVE_NAMES.contains(parameterType.simpleName.lowercase())) {
                        // For string parameters, a null value passes null and anything else is
                        // converted with toString.
                        if (String::class.java.isAssignableFrom(parameterType)) {
                            valueSetMap[name] = { parent, value ->
                                currentParseValueForErrors = "String value $name in ${c}"
                                it.invoke(parent, value?.toString())
                            }
                            return@forEach
                        }

                        // Any other object type goes through readObject. A result of an
                        // incompatible type is logged and the setter is not called.
                        valueSetMap[name] = { parent, value ->
                            currentParseValueForErrors = "Value $name in ${c} of type $parameterType"
                            val readObject: Any? = this.readObject(value, parameterType)
                            if (readObject == null || parameterType.isAssignableFrom(readObject.javaClass)) {
                                it.invoke(parent, readObject)
                            } else {
                                Log.e(
                                        "ImglyConfigLoader",
                                        "Converted value has type " + readObject.javaClass.name + " but require incopatible type " + parameterType
                                )
                            }
                        }
                        return@forEach
                    }

                    // A null value skips the call, so the property keeps its current value.
                    // Booleans also pass through convertNumberTo, which casts them.
                    valueSetMap[name] = { parent, value ->
                        currentParseValueForErrors = "Primitive value $name in ${c}"
                        if (value != null) {
                            val range = it.getAnnotation(NumberRange::class.java)
                            // With a NumberRange, an out-of-range or non-numeric value throws to
                            // the caller. Without one, conversion errors are printed and the
                            // setter is skipped.
                            if (range != null) {
                                it.invoke(parent, convertNumberTo(value, parameterType, range.from, range.to))
                            } else {
                                try {
                                    it.invoke(parent, convertNumberTo(value, parameterType))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    }

                    return@forEach
                }

                if ((isGet || name == "writeRaw") && it.parameterTypes.isEmpty()) {
                    val returnType = it.returnType
                    val writeAsString = it.getAnnotation(WriteAsString::class.java) != null

                    // Every getter gets a raw entry, including writeRaw and getClass, even though
                    // the pruning below removes some of them from valueGetMap.
                    valueRawGetMap[name] = { obj -> it.invoke(obj) }
                    if (writeAsString) {
                        valueGetMap[name] = { obj -> it.invoke(obj)?.toString() }
                    } else if (!returnType.isPrimitive) {
                        if (String::class.java.isAssignableFrom(returnType)) {
                            valueGetMap[name] = { obj -> it.invoke(obj) }
                            return@forEach
                        }

                        // Nested values are serialized by the reader for their runtime class, not
                        // for the declared return type.
                        valueGetMap[name] = { obj -> it.invoke(obj)?.let { value -> getReader(value.javaClass).writeObject(value) } }
                        return@forEach
                    } else {
                        valueGetMap[name] = { obj -> it.invoke(obj) }
                    }
                }
            }

            // Drop every property that can only be read or only be written
            valueGetMap.filterKeys { !valueSetMap.containsKey(it) }
                    .plus(valueSetMap.filterKeys { !valueGetMap.containsKey(it) })
                    .keys.minus("parseRaw").toTypedArray()
                    .forEach {
                        // parseRaw is excluded from pruning because it has no getter. writeRaw has
                        // no setter, so it leaves valueGetMap but stays in valueRawGetMap for
                        // writeRaw().
                        valueGetMap.remove(it)
                        valueSetMap.remove(it)
                    }


            // c.fields lists public fields, including inherited ones. Fields already covered by a
            // getter or setter are skipped, so accessors take precedence.
            for (field in c.fields) {
                if (!Modifier.isStatic(field.modifiers) &&
                    !Modifier.isFinal(field.modifiers) &&
                    !valueSetMap.containsKey(field.name) &&
                    !valueGetMap.containsKey(field.name)
                ) {
                    val fieldName = field.name

                    valueRawGetMap[fieldName] = { obj -> field[obj] }

                    val writeAsString = field.getAnnotation(WriteAsString::class.java) != null
                    val parameterType = field.type

                    // The string getter is set here, and the branches below skip their own getter
                    // whenever this annotation is present.
                    if (writeAsString) {
                        valueGetMap[fieldName] = { obj -> field[obj]?.toString() }
                    }

                    if (!parameterType.isPrimitive) {
                        if (String::class.java.isAssignableFrom(parameterType)) {
                            valueSetMap[fieldName] = { parent, t2 ->
                                currentParseValueForErrors = "String value $fieldName in ${c}"
                                field[parent] = t2?.toString()
                            }

                            if (!writeAsString) {
                                valueGetMap[fieldName] = { obj -> field[obj] }
                            }
                            continue
                        }

                        // Unlike method setters, field setters assign the readObject result
                        // without checking its type.
                        valueSetMap[fieldName] = { parent, t2 ->
                            currentParseValueForErrors = "Value $fieldName in ${c} of type $parameterType"
                            field[parent] = this.readObject(t2, parameterType)
                        }

                        if (!writeAsString) {
                            valueGetMap[fieldName] = { obj -> field[obj]?.let { value -> getReader(value.javaClass).writeObject(value) } }
                        }
                    } else {
                        // As with method setters, a null value leaves the field untouched, and
                        // NumberRange bounds are enforced by convertNumberTo.
                        valueSetMap[fieldName] = { parent, value ->
                            currentParseValueForErrors = "Primitive field value $fieldName in ${c}"
                            if (value != null) {
                                val annotation = field.getAnnotation(NumberRange::class.java)
                                if (annotation != null) {
                                    field[parent] = convertNumberTo(value, parameterType, annotation.from, annotation.to)
                                } else {
                                    field[parent] = convertNumberTo(value, parameterType)
                                }
                            }
                        }

                        if (!writeAsString) {
                            valueGetMap[fieldName] = { obj -> field[obj] }
                        }
                    }
                }
            }

            // Defaults are captured only for concrete classes, since abstract ones cannot be
            // instantiated. Each property reads from its own new instance.
            if (!Modifier.isAbstract(c.modifiers)) {
                valueRawGetMap.entries.forEach { entry ->
                    var key = entry.key
                    val function: (T) -> Any? = entry.value

                    if (key.startsWith("get")) {
                        key = key.substring(3).replaceFirstChar { first -> first.lowercase(Locale.ROOT) }
                    }

                    // Gathers the annotations of every method whose stripped name matches the key,
                    // plus those of a public field with the same name. Text after "$" is cut off,
                    // so accessor variants with such suffixes still match.
                    val allAnnotations = c.methods.mapNotNull { methodEntry ->
                        var propertyName = methodEntry.name
                        if (propertyName.startsWith("get") || propertyName.startsWith("set")) {
                            propertyName = propertyName
                                    .substring(3)
                                    .substringBefore("$")
                                    .replaceFirstChar { first -> first.lowercase(Locale.ROOT) }
                        }

                        if (key != propertyName) null else methodEntry
                    }
                            .flatMap { methodInfo ->
                                methodInfo.annotations.toList()
                            }
                            .plus(c.fields.find { field ->
                                field.name == key
                            }?.annotations?.toList() ?: emptyList())

                    // A Required property gets no default, so writeObject always emits it whenever
                    // it has a getter.
                    val isRequired = allAnnotations.any { it is Required }


                    if (!isRequired) {
                        try {
                            // If the class has no usable no-argument constructor, the error is
                            // printed and the return leaves init entirely. Defaults for the
                            // remaining properties are then never recorded.
                            valueDefaultMap[key] = function(try {
                                c.newInstance()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                return
                            })
                        } catch (e: InvocationTargetException) {
                            // Reading an unset lateinit property throws
                            // UninitializedPropertyAccessException wrapped by reflection. That
                            // property then simply has no default.
                            if (e.targetException.javaClass != UninitializedPropertyAccessException::class.java) {
                                e.printStackTrace()
                            } else {
                                // Ignore Non initialized Kotlin Attribute access
                            }
                        }
                    }
                }
            }
        }

        /**
         * This Method will try to convert or validate a number with a fixed number type
         *
         * @param value the number object to convert
         * @param type to which number type should the value be converted
         *
         * @throws IllegalArgumentException if the number cant be converted
         */
        private fun convertNumberTo(
                value: Any?,
                type: Class<*>,
                min: Double = -Double.MAX_VALUE,
                max: Double = Double.MAX_VALUE
        ): Any? {
            // Simple names are compared lowercased, so int and Integer resolve to "int" and
            // "integer".
            val name = type.simpleName.lowercase()

            if (name == "boolean") {
                return value as Boolean
            }

            // A null value or a value whose text is "null" yields null, which primitive setters
            // would reject when invoked.
            if (value == null || value.toString().toString() == "null") return null

            if (value !is Number) {
                if (value is Boolean) {
                    throw IllegalArgumentException("Boolean given, but Number required")
                }
                throw IllegalArgumentException("$currentParseValueForErrors is not a NumberType it's $value")
            }

            val number = value.toDouble()
            // A bound is checked only when it differs from the unbounded default. With from = 0
            // and to = 1, a value of 1.5 throws, while the unbounded call accepts any finite
            // number.
            if ((number < min && min > -Double.MAX_VALUE) || (number > max && max < Double.MAX_VALUE)) {
                throw IllegalArgumentException("$currentParseValueForErrors is out of range [$min, $max] it's $value")
            }


            // Narrowing uses Kotlin's number conversions, so 2.7 read as "int" becomes 2, and 65
            // read as "char" becomes 'A'.
            return when (name) {
                "byte" -> value.toByte()
                "char" -> value.toInt().toChar()
                "short" -> value.toShort()
                "integer" -> value.toInt()
                "int" -> value.toInt()
                "long" -> value.toLong()
                "float" -> value.toFloat()
                "double" -> value.toDouble()
                else -> throw IllegalArgumentException("$currentParseValueForErrors has a not supported Type $name")
            }
        }

        /**
         * Expects the raw value to be an ArrayList. Each element must be non-null and is converted
         * to the component type through readObject.
         */
        private fun readObjectArray(obj: Any?, type: Class<*>): Array<Any?> {
            val array = obj as ArrayList<*>
            val componentType = type.componentType ?: throw RuntimeException("Configuration try to read Array without componentType $obj")
            val out = java.lang.reflect.Array.newInstance(componentType, array.size) as Array<Any?>

            repeat(array.size) {
                currentParseValueForErrors = "A Array Value at index $it in $c of type $type"
                out[it] = readObject(array[it]!!, componentType)
            }

            return out
        }

        /**
         * Builds a primitive array from a list of numbers. For example, [1, 2.5] read as int[]
         * becomes [1, 2], and boolean elements must already be Booleans.
         */
        private fun readPrimaryArray(obj: Any?, type: Class<*>): Any {
            val array = obj as ArrayList<*>
            val componentType: Class<*> = type.componentType ?: throw RuntimeException("$currentParseValueForErrors try to read Array without componentType $obj")

            return when (componentType.name) {
                "char" -> CharArray(array.size) { (array[it] as Number).toInt().toChar() }
                "boolean" -> BooleanArray(array.size) { array[it] as Boolean }
                "byte" -> ByteArray(array.size) { (array[it] as Number).toByte() }
                "short" -> ShortArray(array.size) { (array[it] as Number).toShort() }
                "int" -> IntArray(array.size) { (array[it] as Number).toInt() }
                "long" -> LongArray(array.size) { (array[it] as Number).toLong() }
                "float" -> FloatArray(array.size) { (array[it] as Number).toFloat() }
                "double" -> DoubleArray(array.size) { (array[it] as Number).toDouble() }
                else -> throw RuntimeException("$currentParseValueForErrors can't convert native array of type: $type from value: $obj")
            }
        }

        /**
         * This Method will try to convert an object into its parsed correspondent
         * It respects the parse Methods in [PARSE_METHODS].
         * The method can be static, then it will be called with the correspondent value.
         * If its not static it will create the Object with empty constructor and call the method with value.
         *
         * @param value the object to convert
         * @param type the type which should be parsed
         *
         * @return the parsed object or null if no parse method is available
         */
        fun readParsableTypes(value: Any?, type: Class<*>): Any? {
            return try {
                var kotlinMethod: Method? = null
                for (method in type.methods) {
                    if (PARSE_METHODS.contains(method.name) &&
                            (kotlinMethod == null || kotlinMethod.declaringClass.isAssignableFrom(method.declaringClass))
                    ) {
                        kotlinMethod = method
                    }
                }


                if (kotlinMethod != null) {
                    val parameterType = kotlinMethod.parameterTypes[0]

                    val castedValue = when {
                        parameterType.isAssignableFrom(type) -> {
                            value
                        }
                        String::class.java.isAssignableFrom(parameterType) -> {
                            value.toString()
                        }
                        else -> null
                    }

                    if (Modifier.isStatic(kotlinMethod.modifiers)) {
                        return kotlinMethod.invoke(null, castedValue)
                    } else {
                        return type.newInstance().also { kotlinMethod.invoke(it, castedValue) }
                    }
                }
                null
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * This method will try to convert any value read by the Serializer into the corresponding type.
         * Atm. it will use the parse/forValue/parseRaw Methods if available.
         *
         * @param value the value to convert
         * @param type to which type should the value be converted
         *
         * @throws IllegalArgumentException if a number cant be converted
         */
        private fun readObject(value: Any?, type: Class<*>): Any? {
            // Parse methods are tried first, even for null values. Then come primitive arrays,
            // object arrays, enums, values already of the target type, numbers, raw parsers and
            // nested maps.
            readParsableTypes(value, type)
                    ?.let { return it }

            if (value == null) return null

            if (type.isArray && type.componentType!!.isPrimitive) {
                return readPrimaryArray(value, type)
            }

            if (type.isArray) {
                return readObjectArray(value, type)
            }

            if (List::class.java.isAssignableFrom(type)) {
                throw RuntimeException("List<> type is unsupported, use Array instead. readObject: $value, $type")
            }

            if (type.isEnum) {
                // Enum text is uppercased and "-" and "/" become "_", so "top-left" matches a
                // constant named TOP_LEFT.
                val enumName = value.toString().uppercase()
                        .replace("-", "_")
                        .replace("/", "_")
                return type.enumConstants.firstOrNull { enum ->
                    (enum as Enum<*>).name == enumName
                } ?: throw IllegalArgumentException("No enum constant ${type.canonicalName}.$enumName")
            }


            // For example, a String read for a String property, or a Map read for a Map property,
            // is returned as is.
            if (type.isAssignableFrom(value.javaClass)) {
                return value
            }

            val s = type.simpleName.lowercase()
            if (s in PRIMITIVE_NAMES) {
                return convertNumberTo(value, type)
            }

            // Raw-parser and nested-map conversion both use the cached reader of the target type.
            val reader: ObjectReader<Any?> = getReader(type as Class<Any?>)
            if (reader.hasParser) {
                return reader.readRaw(value)
            }

            if (value is Map<*, *>) {
                return reader.readObjectMap(value as Map<String, Any?>)
            }

            Log.e(
                    "ImglyConfigLoader",
                    "$currentParseValueForErrors = $value not convertible to $type, mapper not match."
            )
            return null
        }

        /**
         * Checks, in order, for string output, a writeRaw method, arrays, lists, maps, boxed
         * numbers and primitives, and otherwise builds a property map.
         */
        fun writeObject(obj: Any?): Any? {
            if (obj == null) {
                return null
            }
            if (String::class.java.isAssignableFrom(c) || c.getAnnotation(WriteAsString::class.java) != null) {
                return obj.toString()
            }
            (obj as T)
            if (hasWriter) {
                return writeRaw(obj)
            }
            // Primitive arrays are boxed element by element through reflection, and each element
            // is written by the reader for its runtime class.
            if (c.isArray) {
                return List(java.lang.reflect.Array.getLength(obj)) { java.lang.reflect.Array.get(obj, it) }.map {
                    it?.let { getReader(it.javaClass).writeObject(it) }
                }
            }
            if (List::class.java.isAssignableFrom(c)) {
                return (obj as List<Any?>).map {
                    it?.let { getReader(it.javaClass).writeObject(it) }
                }
            }
            // Keys must be non-null and must serialize to non-null values. Values are written by
            // their own runtime-class readers.
            if (Map::class.java.isAssignableFrom(c)) {
                return (obj as Map<Any?, Any?>).map { (key, value) ->
                    getReader(key!!.javaClass).writeObject(key)!! to value?.let { getReader(it.javaClass).writeObject(value) }
                }.toMap()
            }
            val s = c.simpleName.lowercase()
            if (s in PRIMITIVE_NAMES) {
                return convertNumberTo(obj, c)
            }
            // Readers obtained from value.javaClass see boxed classes, so this branch applies only
            // when a primitive class token is passed in.
            if (c.isPrimitive) {
                return obj
            }
            // Values equal to the default of a new instance are left out
            val map = LinkedHashMap<String, Any?>()
            // Values are compared with ==. If a new instance holds 1.0 for "scale" and obj does
            // too, "scale" is left out of the result.
            valueGetMap.forEach { (key, function) ->
                if (valueDefaultMap.containsKey(key)
                        && valueDefaultMap[key] == valueRawGetMap[key]?.invoke(obj)
                ) {
                    return@forEach
                }
                map[key] = function.invoke(obj)
            }
            return map
        }

        fun readObjectMap(hashMap: Map<String, Any?>): T {
            try {
                // getDeclaredMethod finds only a fromValue declared on c itself, not an inherited
                // one. Exceptions thrown by fromValue are not caught here.
                return (c.getDeclaredMethod("fromValue", Map::class.java) as Method).invoke(null, hashMap) as T
            } catch (t: NoSuchMethodException) {
                try {
                    // Without fromValue, the class needs a no-argument constructor. Failures are
                    // printed and end in the RuntimeException below.
                    val obj: T = c.newInstance()
                    hashMap.entries.forEach { setValue(obj, it.key, it.value) }
                    return obj
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            throw RuntimeException()
        }

        fun writeRaw(obj: T): Any? {
            if (obj == null) {
                return null
            }
            // Only called when hasWriter is set. The writeRaw result is serialized by the reader
            // of its runtime class.
            valueRawGetMap["writeRaw"]!!.invoke(obj)
                    ?.let { return getReader(it.javaClass).writeObject(it) }
            return null
        }

        fun readRaw(value: Any?): Any? {
            if (value == null) {
                return null
            }
            return try {
                val newInstance = c.newInstance()
                // Relies on the parseRaw entry that pruning keeps in valueSetMap. Any failure is
                // logged at info level and yields null.
                valueSetMap["parseRaw"]!!.invoke(newInstance, value)
                newInstance
            } catch (t: Exception) {
                Log.i("Tag", t.message + " " + t.stackTrace)
                null
            }
        }

        fun setValue(obj: T, id: String, value: Any?) {
            val function: ((T, Any?) -> Unit)? = valueSetMap[id]
            // Unknown keys are logged and ignored, so extra entries in the input do not stop
            // reading.
            if (function == null) {
                Log.e(
                        "ImglyConfigLoader",
                        "Configuration contains unsupported value $id in $obj: \n${Trace.stackAll()}"
                )
                return
            }
            function.invoke(obj, value)
        }

    }
}
