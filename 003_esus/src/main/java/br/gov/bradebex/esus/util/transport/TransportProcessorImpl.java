/*
 * Turns a stored transport record into the DTO of its type. processTransportMigrated checks the
 * version, looks up the Thrift/DTO pair in LEIAUTES, deserializes the bytes, validates the record
 * when it is not marked validated, and hands the struct to converter. LEIAUTES is filled once by
 * the static block and only read afterwards. SETTERS grows lazily and is shared by every instance
 * and thread. converter and converterValor call each other to descend into nested structs and
 * lists, and each nested DTO class gets its own cached setter map.
 */
package br.gov.bradebex.esus.util.transport;

import br.gov.bradebex.esus.cds.transport.dto.atendimentodomiciliar.FichaAtendimentoDomiciliarMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual.FichaAtendimentoIndividualMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico.FichaAtendimentoOdontologicoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva.FichaAtividadeColetivaTransport;
import br.gov.bradebex.esus.cds.transport.dto.avaliacaoelegibilidade.FichaAvaliacaoElegibilidadeTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar.CadastroDomiciliarTransport;
import br.gov.bradebex.esus.cds.transport.dto.cadastroindividual.CadastroIndividualTransport;
import br.gov.bradebex.esus.cds.transport.dto.complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaTransport;
import br.gov.bradebex.esus.cds.transport.dto.consumoalimentar.FichaConsumoAlimentarTransport;
import br.gov.bradebex.esus.cds.transport.dto.cuidadocompartilhado.CuidadoCompartilhadoTransport;
import br.gov.bradebex.esus.cds.transport.dto.procedimento.FichaProcedimentoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.FichaVacinacaoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.visitadomiciliar.FichaVisitaDomiciliarMasterTransport;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentodomiciliar.FichaAtendimentoDomiciliarMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual.FichaAtendimentoIndividualMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoodontologico.FichaAtendimentoOdontologicoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atividadecoletiva.FichaAtividadeColetivaThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.avaliacaoelegibilidade.FichaAvaliacaoElegibilidadeThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.CadastroIndividualThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.consumoalimentar.FichaConsumoAlimentarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cuidadocompartilhado.CuidadoCompartilhadoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.pec.EsusPecAtendimentoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.procedimento.FichaProcedimentoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.FichaVacinacaoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.visitadomiciliar.FichaVisitaDomiciliarMasterThrift;
import br.gov.bradebex.esus.cds.vcurrent.transport.dto.pec.EsusPecAtendimentoTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.springframework.stereotype.Component;

/**
 * Lê uma ficha de tb_dado_transp e devolve o DTO *Transport do seu tipo.
 * <p>
 * Passos: versão do leiaute, struct Thrift do tipo lida com TBinaryProtocol, validação (pulada
 * quando a ficha já vem validada) e cópia para o DTO: cada campo da struct vai para a propriedade
 * de mesmo nome do DTO (i64 de data vira {@link Date}, struct vira o DTO do tipo da propriedade,
 * lista ausente vira lista vazia); campos sem propriedade no DTO são ignorados.
 * <p>
 * Versão aceita: só {@link TransportVersionEnum#getCurrent()}. A IDL do projeto tem um só leiaute,
 * o mesmo que o próprio sistema grava nas fichas que gera, então não há leiaute antigo a migrar;
 * qualquer outra versão (ou nenhuma) é recusada.
 * <p>
 * Validação: o uuid da ficha e o cabeçalho, nas structs que os têm, devem estar presentes.
 */
@Component
public class TransportProcessorImpl {

	/**
	 * Matching is by field name, not Thrift id, so only fields with exactly these names are
	 * checked. A struct with none of them always passes validation.
	 */
	private static final Set<String> CAMPOS_OBRIGATORIOS = Set.of("uuid", "uuidFicha", "headerTransport");

	/**
	 * Written only from the static block during class initialization, so later reads need no
	 * locking.
	 */
	private static final Map<TipoDadoTranspEnum, Leiaute> LEIAUTES = new EnumMap<>(TipoDadoTranspEnum.class);

	/**
	 * Maps a DTO class to its property-name-to-setter map, built on the first conversion of that
	 * class. A concurrent map lets parallel conversions share it without locking.
	 */
	private static final Map<Class<?>, Map<String, Method>> SETTERS = new ConcurrentHashMap<>();

	/**
	 * Pairs the Thrift struct class the bytes decode into with the DTO class it is copied to.
	 */
	private record Leiaute(Class<? extends TBase<?, ?>> thrift, Class<?> dto) {
	}

	static {
		leiaute(TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL, CadastroIndividualThrift.class, CadastroIndividualTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR, CadastroDomiciliarThrift.class, CadastroDomiciliarTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_INDIVIDUAL, FichaAtendimentoIndividualMasterThrift.class,
				FichaAtendimentoIndividualMasterTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_ODONTOLOGICO, FichaAtendimentoOdontologicoMasterThrift.class,
				FichaAtendimentoOdontologicoMasterTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_ATIVIDADE_COLETIVA, FichaAtividadeColetivaThrift.class, FichaAtividadeColetivaTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_PROCEDIMENTOS, FichaProcedimentoMasterThrift.class, FichaProcedimentoMasterTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_VISITA_DOMICILIAR, FichaVisitaDomiciliarMasterThrift.class,
				FichaVisitaDomiciliarMasterTransport.class);
		leiaute(TipoDadoTranspEnum.ESUS_PEC_ATENDIMENTO, EsusPecAtendimentoThrift.class, EsusPecAtendimentoTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_DOMICILIAR, FichaAtendimentoDomiciliarMasterThrift.class,
				FichaAtendimentoDomiciliarMasterTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_AVALIACAO_ELEGIBILIDADE, FichaAvaliacaoElegibilidadeThrift.class,
				FichaAvaliacaoElegibilidadeTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_CONSUMO_ALIMENTAR, FichaConsumoAlimentarThrift.class, FichaConsumoAlimentarTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_ZIKA, FichaComplementarZikaMicrocefaliaThrift.class,
				FichaComplementarZikaMicrocefaliaTransport.class);
		leiaute(TipoDadoTranspEnum.CDS_FICHA_VACINACAO, FichaVacinacaoMasterThrift.class, FichaVacinacaoMasterTransport.class);
		leiaute(TipoDadoTranspEnum.ESUS_PEC_CUIDADO_COMPARTILHADO, CuidadoCompartilhadoThrift.class, CuidadoCompartilhadoTransport.class);
	}

	/**
	 * A second registration for the same type would silently replace the first, because put
	 * overwrites.
	 */
	private static void leiaute(TipoDadoTranspEnum tipo, Class<? extends TBase<?, ?>> thrift, Class<?> dto) {
		LEIAUTES.put(tipo, new Leiaute(thrift, dto));
	}

	public Object processTransportMigrated(TransportProcessorRequestDto request)
			throws Thrift2DtoConversionException, TransportValidationException, TransportVersionNotSupportedException {
		// A null version fails equals and is rejected too; the message then shows "null" as the
		// version.
		if (!TransportVersionEnum.getCurrent().asString().equals(request.getVersion())) {
			throw new TransportVersionNotSupportedException("Versão " + request.getVersion() + " não suportada; aceita: "
					+ TransportVersionEnum.getCurrent().asString());
		}
		// EnumMap.get(null) returns null instead of throwing. So if getById yields null for an
		// unknown id, that case also ends in the no-layout exception.
		Leiaute leiaute = LEIAUTES.get(TipoDadoTranspEnum.getById(request.getTipoDadoTransp()));
		if (leiaute == null) {
			throw new Thrift2DtoConversionException("Tipo de dado " + request.getTipoDadoTransp() + " sem leiaute");
		}

		TBase<?, ?> thrift;
		try {
			// A new struct and a new deserializer are created on each call. TDeserializer fills
			// the given object in place, so no state is shared between records or callers.
			thrift = leiaute.thrift().getDeclaredConstructor().newInstance();
			new TDeserializer(new TBinaryProtocol.Factory()).deserialize(thrift, request.getDadoSerializado());
		} catch (TException | ReflectiveOperationException | RuntimeException e) {
			throw new Thrift2DtoConversionException("Ficha do tipo " + request.getTipoDadoTransp() + " ilegível", e);
		}

		// A null validado counts as not validated; only an explicit TRUE skips the check.
		if (!Boolean.TRUE.equals(request.getValidado())) {
			validar(thrift);
		}

		try {
			// Conversion comes after validation, so a record missing its uuid or header is
			// rejected before any DTO is built.
			return converter(thrift, leiaute.dto());
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new Thrift2DtoConversionException("Ficha do tipo " + request.getTipoDadoTransp() + " não convertida", e);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void validar(TBase thrift) throws TransportValidationException {
		List<String> erros = new ArrayList<>();
		for (TFieldIdEnum campo : campos(thrift)) {
			if (CAMPOS_OBRIGATORIOS.contains(campo.getFieldName()) && !thrift.isSet(campo)) {
				erros.add("Campo obrigatório ausente: " + campo.getFieldName());
			}
		}
		if (!erros.isEmpty()) {
			throw new TransportValidationException(erros);
		}
	}

	/**
	 * A struct copiada para um novo DTO da classe dada, como descrito acima.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object converter(TBase thrift, Class<?> classeDto) throws ReflectiveOperationException {
		// The DTO class needs a no-argument constructor the code can access. Otherwise the
		// reflective error reaches the caller, which wraps it as "não convertida".
		Object dto = classeDto.getDeclaredConstructor().newInstance();
		Map<String, Method> setters = SETTERS.computeIfAbsent(classeDto, TransportProcessorImpl::setters);
		// Walks the struct's metadata fields. DTO properties with no matching Thrift field keep
		// whatever the constructor set.
		for (TFieldIdEnum campo : campos(thrift)) {
			Method setter = setters.get(campo.getFieldName());
			if (setter != null) {
				// Unset fields are passed as null rather than read. This way getFieldValue's
				// default for an absent primitive (such as 0) is never copied, and list setters
				// receive an empty list.
				Object valor = thrift.isSet(campo) ? thrift.getFieldValue(campo) : null;
				// The generic parameter type is used so that element types of List<X> setters
				// reach converterValor.
				setter.invoke(dto, converterValor(valor, setter.getGenericParameterTypes()[0]));
			}
		}
		return dto;
	}

	private static Object converterValor(Object valor, Type tipo) throws ReflectiveOperationException {
		// Any parameterized parameter type is treated as a list: the value is cast to List and
		// each element is converted against the first type argument. A null value gives an empty
		// ArrayList.
		if (tipo instanceof ParameterizedType lista) {
			List<Object> itens = new ArrayList<>();
			if (valor != null) {
				for (Object item : (List<?>) valor) {
					itens.add(converterValor(item, lista.getActualTypeArguments()[0]));
				}
			}
			return itens;
		}
		// A nested struct becomes a new DTO of the setter's declared class. The recursion stops at
		// values that are neither lists nor structs.
		if (valor instanceof TBase<?, ?> struct) {
			return converter(struct, (Class<?>) tipo);
		}
		// Thrift carries dates as i64 milliseconds; for example, 0L becomes the epoch Date. Other
		// scalars, and null, pass through as they are, so the setter must accept the Thrift
		// value's type.
		if (tipo == Date.class && valor != null) {
			return new Date((Long) valor);
		}
		return valor;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Set<TFieldIdEnum> campos(TBase thrift) {
		// The struct's class is already initialized, since an instance exists, so its metadata map
		// is registered. The raw types let the wildcard-keyed map be used as a map of
		// TFieldIdEnum.
		Map<TFieldIdEnum, FieldMetaData> metaDados = FieldMetaData.getStructMetaDataMap((Class) thrift.getClass());
		return metaDados.keySet();
	}

	/**
	 * Every public one-argument method starting with "set" is keyed by the rest of its name with
	 * the first letter lowered: setCboCodigo_2002 becomes cboCodigo_2002. For overloads of one
	 * name, the last one returned by getMethods wins, and that order is unspecified.
	 */
	private static Map<String, Method> setters(Class<?> classeDto) {
		Map<String, Method> setters = new HashMap<>();
		for (Method metodo : classeDto.getMethods()) {
			if (metodo.getName().startsWith("set") && metodo.getParameterCount() == 1) {
				String nome = metodo.getName().substring(3);
				setters.put(Character.toLowerCase(nome.charAt(0)) + nome.substring(1), metodo);
			}
		}
		return setters;
	}
}
