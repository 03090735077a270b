/*
 * Holds one household registration record as a Lombok bean with a getter and setter for each
 * field. It nests the single-lotação header, two address shapes (local de permanência and
 * aldeado), the living conditions, the institution data and a list of family rows. getCodIbge is
 * the only method with logic, and it reads the municipality from the header.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastrodomiciliar;

import br.gov.bradebex.esus.cds.transport.dto.common.EnderecoLocalPermanenciaTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Cadastro domiciliar (FCD).
 */
@Getter
@Setter
public class CadastroDomiciliarTransport {

	private String uuid;

	private String uuidFichaOriginadora;

	private Integer tpCdsOrigem;

	private UnicaLotacaoHeaderTransport headerTransport;

	private Boolean stAtivo;

	private Boolean statusTermoRecusa;

	private Boolean statusGeradoAutomaticamente;

	private Long tipoEndereco;

	private EnderecoLocalPermanenciaTransport enderecoLocalPermanencia;

	private EnderecoAldeadoTransport enderecoAldeado;

	private Double latitude;

	private Double longitude;

	private Long tipoDeImovel;

	private CondicaoMoradiaTransport condicaoMoradia;

	private List<Long> animaisNoDomicilio;

	private Boolean stAnimaisNoDomicilio;

	private String quantosAnimaisNoDomicilio;

	private InstituicaoPermanenciaTransport instituicaoPermanencia;

	private List<FamiliaRowTransport> familias;

	/** Município da ficha: o do cabeçalho. */
	public String getCodIbge() {
		// Returns null when no header is set instead of throwing. The codigoIbgeMunicipio of
		// either address object is never consulted here.
		return headerTransport == null ? null : headerTransport.getCodigoIbgeMunicipio();
	}
}
