package br.ufsc.bridge.esus.integration.territorio.auditoria.data;

import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastrodomiciliar.CadastroDomiciliarThrift;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * O que a gravação de um imóvel audita: a ficha domiciliar antes e depois dos dados informados,
 * o seu uuid, os uuids das fichas individuais geradas, o imóvel e se foi uma atualização.
 */
@Getter
@Setter
public class AuditoriaCadastroImovelDto {

	/**
	 * This is the before state, and thriftNew is the after state. Both are required for the
	 * changed-field list.
	 */
	private CadastroDomiciliarThrift thriftOld;
	private CadastroDomiciliarThrift thriftNew;
	/**
	 * This value is stored as the audit's fcdUuid.
	 */
	private String fcdtUuid;
	private List<String> fciUuids;
	private Long imovelId;
	/**
	 * The value is false for a new imóvel.
	 */
	private boolean stAtualizacao;
}
