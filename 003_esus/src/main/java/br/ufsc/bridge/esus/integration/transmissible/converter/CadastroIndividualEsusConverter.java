/*
 * Conversion to the DTO is handed to TransportProcessorImpl. The reverse direction builds a struct
 * from the DTO by walking the Thrift field metadata and reading bean properties of the same name
 * through a BeanWrapper. paraThrift and valorThrift call each other, so nested structs and lists
 * of structs are converted recursively down to plain values.
 */
package br.ufsc.bridge.esus.integration.transmissible.converter;

import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.CadastroIndividualThrift;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.ufsc.bridge.pec.backend.integration.model.transmissible.CadastroIndividualThriftDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Ficha de cadastro individual entre a struct Thrift e o DTO do backend, campo a campo pelo nome:
 * para o DTO como o ETL lê as fichas (TransportProcessorImpl); de volta, datas em milissegundos,
 * DTOs aninhados nas structs do campo e listas vazias como ausentes.
 */
public final class CadastroIndividualEsusConverter {

	private CadastroIndividualEsusConverter() {
	}

	public static CadastroIndividualThriftDto convert(CadastroIndividualThrift thrift) throws ReflectiveOperationException {
		// The cast relies on converter returning an instance of the class it is asked for.
		return (CadastroIndividualThriftDto) TransportProcessorImpl.converter(thrift, CadastroIndividualThriftDto.class);
	}

	public static CadastroIndividualThrift convert(CadastroIndividualThriftDto dto) throws ReflectiveOperationException {
		return paraThrift(dto, CadastroIndividualThrift.class);
	}

	/**
	 * Struct fields with no readable DTO property are left untouched; a readable property whose
	 * value is null is still passed to setFieldValue as null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static <T extends TBase> T paraThrift(Object dto, Class<T> classe) throws ReflectiveOperationException {
		// The struct class needs an accessible no-argument constructor.
		T thrift = classe.getDeclaredConstructor().newInstance();
		BeanWrapper origem = new BeanWrapperImpl(dto);
		Map<? extends TFieldIdEnum, FieldMetaData> campos = FieldMetaData.getStructMetaDataMap((Class) classe);
		for (Map.Entry<? extends TFieldIdEnum, FieldMetaData> campo : campos.entrySet()) {
			String nome = campo.getKey().getFieldName();
			// Matching is by exact name, so a DTO property named differently from the Thrift field
			// is ignored.
			if (origem.isReadableProperty(nome)) {
				thrift.setFieldValue(campo.getKey(), valorThrift(origem.getPropertyValue(nome), campo.getValue().valueMetaData));
			}
		}
		return thrift;
	}

	private static Object valorThrift(Object valor, FieldValueMetaData tipo) throws ReflectiveOperationException {
		// Each element is converted using the list's element metadata; an empty list is returned
		// as null so the field stays absent.
		if (valor instanceof List<?> lista) {
			List<Object> itens = new ArrayList<>();
			for (Object item : lista) {
				itens.add(valorThrift(item, ((ListMetaData) tipo).elemMetaData));
			}
			return itens.isEmpty() ? null : itens;
		}
		// A null value skips this branch and falls through to be returned as null.
		if (valor != null && tipo.isStruct()) {
			return paraThrift(valor, ((StructMetaData) tipo).structClass);
		}
		// A Date becomes epoch milliseconds: one second after the epoch becomes 1000L.
		if (valor instanceof Date data) {
			return data.getTime();
		}
		// Other values are passed through unchanged, so their DTO types must already match the
		// Thrift field types.
		return valor;
	}
}
